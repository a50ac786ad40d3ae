// Stand-in for the outside flydroid library: a footer bar holding items by id and reporting taps by id.
package flydroid.widget.FooterBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class FooterBarType extends LinearLayout {

	public interface OnFooterItemClick {
		void onFooterItemClick(View view, int id);
	}

	protected final List<FooterBarItem> mItems = new ArrayList<FooterBarItem>();
	protected OnFooterItemClick mOnFooterItemClick;

	protected final View.OnClickListener mItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			performItemClick((FooterBarItem) v);
		}
	};

	public FooterBarType(Context context) {
		this(context, null);
	}

	public FooterBarType(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void performItemClick(FooterBarItem item) {
		if (item.isEnabled() && mOnFooterItemClick != null) {
			mOnFooterItemClick.onFooterItemClick(item, item.getItemId());
		}
	}

	public void setOnFooterItemClick(OnFooterItemClick listener) {
		mOnFooterItemClick = listener;
	}

	public FooterBarItem addItem(int id, CharSequence title) {
		return addItem(id, title, null);
	}

	public FooterBarItem addItem(int id, CharSequence title, Drawable icon) {
		FooterBarItem item = new FooterBarItem(getContext(), id, title, icon);
		item.setOnClickListener(mItemClick);
		mItems.add(item);
		return item;
	}

	public FooterBarItem getItem(int id) {
		for (FooterBarItem item : mItems) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	public void setItemEnable(int id, boolean enable) {
		FooterBarItem item = getItem(id);
		if (item != null) {
			item.setEnabled(enable);
		}
	}

	public void setItemTextColor(int id, int color) {
		FooterBarItem item = getItem(id);
		if (item != null) {
			item.setItemTextColor(color);
		}
	}

	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	/** Lays the items out again after items were added or changed. */
	public void updateItems() {
		removeAllViews();
		for (View v : visibleItems()) {
			addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	protected List<? extends View> visibleItems() {
		return mItems;
	}
}
