// Stand-in for the outside flydroid library: helpers for dialog title views and bottom placement.
package flydroid.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class DialogUtils {

	/** A title view showing the given text. */
	public static View buildCustomView(Context context, String title) {
		TextView view = new TextView(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
		view.setPadding(pad, pad, pad, pad / 2);
		view.setTextSize(18);
		view.setText(title);
		return view;
	}

	/** Docks the dialog at the bottom of the screen, full width, sliding up as it opens. */
	public static void fromBottomToTop(Dialog dialog) {
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}
}
