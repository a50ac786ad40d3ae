// Stand-in for the outside flydroid library: one footer entry (id, title, icon) shown as a text view.
package flydroid.widget.FooterBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class FooterBarItem extends TextView {

	private final int mItemId;

	FooterBarItem(Context context, int id, CharSequence title, Drawable icon) {
		super(context);
		mItemId = id;
		setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
		setPadding(pad, pad, pad, pad);
		setText(title);
		if (icon != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemTitle(int resId) {
		setText(resId);
	}

	public String getItemTitle() {
		return getText().toString();
	}

	public void setItemTextColor(int color) {
		setTextColor(color);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}
}
