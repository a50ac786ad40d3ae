// Stand-in for the outside flydroid library: a title bar with a back key, a title, an optional search field and right-side items.
package flydroid.widget.ActionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

public class ActionBarView extends LinearLayout {

	public interface OnRightWidgetItemClick {
		void onRightWidgetItemClick();
	}

	public interface OnRightWidgetItemClick2 {
		void onRightWidgetItemClick(View rightView);
	}

	public interface OnBackKeyItemClick {
		void onBackKeyItemClick();
	}

	public interface ActionBarSearchViewListener {
		void startInAnimation(int time);

		void startOutAnimation(int time);

		void doTextChanged(CharSequence s);
	}

	private static final int ANIMATION_TIME = 300;

	private final TextView mBackKey;
	private final TextView mTitle;
	private final LinearLayout mRightContainer;
	private SearchView mSearchView;
	private OnRightWidgetItemClick mRightClick;
	private OnRightWidgetItemClick2 mRightClick2;
	private SearchView.OnQueryTextListener mQueryTextListener;
	private SearchView.OnCloseListener mCloseListener;
	private ActionBarSearchViewListener mSearchViewListener;

	public ActionBarView(Context context) {
		this(context, null);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(8);
		setMinimumHeight(dp(48));
		mBackKey = new TextView(context);
		mBackKey.setText("\u2190");
		mBackKey.setTextSize(22);
		mBackKey.setPadding(pad * 2, pad, pad, pad);
		mBackKey.setVisibility(GONE);
		addView(mBackKey);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setSingleLine(true);
		mTitle.setPadding(pad * 2, pad, pad, pad);
		addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		mRightContainer = new LinearLayout(context);
		mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRightContainer);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void showBackKey(boolean show, final OnBackKeyItemClick listener) {
		mBackKey.setVisibility(show ? VISIBLE : GONE);
		mBackKey.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBackKeyItemClick();
			}
		});
	}

	/** The item's own state is left to the listeners: a tap on it reaches them unchanged. */
	public void addRightItem(View view) {
		addRightItem(view, false);
	}

	/** With handlesOwnClicks the view keeps its own click handling; otherwise taps on it go to the right-item listeners. */
	public void addRightItem(final View view, boolean handlesOwnClicks) {
		if (handlesOwnClicks) {
			mRightContainer.addView(view);
			return;
		}
		view.setClickable(false);
		view.setFocusable(false);
		FrameLayout frame = new FrameLayout(getContext());
		frame.setPadding(dp(8), 0, dp(8), 0);
		frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightClick != null) {
					mRightClick.onRightWidgetItemClick();
				}
				if (mRightClick2 != null) {
					mRightClick2.onRightWidgetItemClick(view);
				}
			}
		});
		mRightContainer.addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnRightWidgetItemClickListener(OnRightWidgetItemClick listener) {
		mRightClick = listener;
	}

	public void setOnRightWidgetItemClickListener2(OnRightWidgetItemClick2 listener) {
		mRightClick2 = listener;
	}

	/** Shows a search field before the right-side items; its text changes reach the query listener and the search view listener. */
	public void enableSearchView(boolean enable) {
		if (enable && mSearchView == null) {
			mSearchView = new SearchView(getContext());
			mSearchView.setOnSearchClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTitle.setVisibility(GONE);
					if (mSearchViewListener != null) {
						mSearchViewListener.startInAnimation(ANIMATION_TIME);
					}
				}
			});
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return mQueryTextListener != null && mQueryTextListener.onQueryTextSubmit(query);
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (mSearchViewListener != null) {
						mSearchViewListener.doTextChanged(newText);
					}
					return mQueryTextListener != null && mQueryTextListener.onQueryTextChange(newText);
				}
			});
			mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					if (mCloseListener != null && mCloseListener.onClose()) {
						return true;
					}
					mTitle.setVisibility(VISIBLE);
					if (mSearchViewListener != null) {
						mSearchViewListener.startOutAnimation(ANIMATION_TIME);
					}
					return false;
				}
			});
			addView(mSearchView, indexOfChild(mRightContainer));
		}
		if (mSearchView != null) {
			mSearchView.setVisibility(enable ? VISIBLE : GONE);
		}
	}

	public void setQueryHint(CharSequence hint) {
		if (mSearchView != null) {
			mSearchView.setQueryHint(hint);
		}
	}

	public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
		mQueryTextListener = listener;
	}

	public void setOnCloseListener(SearchView.OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setSearchViewListener(ActionBarSearchViewListener listener) {
		mSearchViewListener = listener;
	}
}
