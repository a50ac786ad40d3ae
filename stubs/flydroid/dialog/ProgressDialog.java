// Stand-in for the outside flydroid library: an alert dialog holding a spinner (style 0) or a horizontal bar (style 1).
package flydroid.dialog;

import android.content.Context;
import android.widget.ProgressBar;

public class ProgressDialog extends AlertDialog {

	private static final int STYLE_SPINNER = 0;
	private static final int STYLE_HORIZONTAL = 1;

	private ProgressBar mProgress;

	public ProgressDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_SPINNER);
	}

	public void setProgressStyle(int style) {
		int max = mProgress != null ? mProgress.getMax() : 100;
		mProgress = new ProgressBar(getContext(), null, style == STYLE_HORIZONTAL
				? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
		mProgress.setIndeterminate(style != STYLE_HORIZONTAL);
		mProgress.setMax(max);
		setView(mProgress);
	}

	public void setMax(int max) {
		mProgress.setMax(max);
	}
}
