// Stand-in for the outside flydroid library: an alert dialog built in code (title, list, view, buttons).
package flydroid.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AlertDialog extends Dialog {

	private final FrameLayout mTitleFrame;
	private final TextView mTitleView;
	private final ListView mListView;
	private final FrameLayout mCustomFrame;
	private final LinearLayout mButtonBar;
	/** Buttons by slot: 0 negative (-2), 1 neutral (-3), 2 positive (-1). */
	private final Button[] mButtons = new Button[3];

	protected AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleFrame = new FrameLayout(context);
		mTitleView = new TextView(context);
		mTitleView.setTextSize(20);
		mTitleView.setPadding(pad, pad, pad, pad / 2);
		mTitleFrame.addView(mTitleView);
		mTitleFrame.setVisibility(View.GONE);
		root.addView(mTitleFrame, matchWrap());
		mListView = new ListView(context);
		mListView.setVisibility(View.GONE);
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mCustomFrame = new FrameLayout(context);
		mCustomFrame.setVisibility(View.GONE);
		root.addView(mCustomFrame, matchWrap());
		mButtonBar = new LinearLayout(context);
		mButtonBar.setGravity(Gravity.END);
		mButtonBar.setVisibility(View.GONE);
		root.addView(mButtonBar, matchWrap());
		setContentView(root);
	}

	private int dp(int v) {
		return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		mTitleFrame.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public void setCustomTitle(View view) {
		mTitleFrame.removeAllViews();
		mTitleFrame.addView(view != null ? view : mTitleView);
		mTitleFrame.setVisibility(view != null || mTitleView.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	public void setView(View view) {
		mCustomFrame.removeAllViews();
		if (view != null) {
			mCustomFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mCustomFrame.setVisibility(view == null ? View.GONE : View.VISIBLE);
	}

	/** which is BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3); the dialog closes after the click. */
	public void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
		int slot = which == BUTTON_NEGATIVE ? 0 : which == BUTTON_NEUTRAL ? 1 : 2;
		if (mButtons[slot] == null) {
			mButtons[slot] = new Button(getContext());
			mButtonBar.removeAllViews();
			for (Button b : mButtons) {
				if (b != null) {
					mButtonBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			mButtonBar.setVisibility(View.VISIBLE);
		}
		mButtons[slot].setText(text);
		mButtons[slot].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(AlertDialog.this, which);
				}
				dismiss();
			}
		});
	}

	/** Plain items close the dialog after the click; single-choice items leave that to the listener. */
	void setItems(CharSequence[] items, int checkedItem, boolean singleChoice, final DialogInterface.OnClickListener listener) {
		mListView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), singleChoice
				? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
		if (singleChoice) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (checkedItem >= 0) {
				mListView.setItemChecked(checkedItem, true);
			}
		}
		mListView.setVisibility(View.VISIBLE);
		final boolean dismissOnClick = !singleChoice;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onClick(AlertDialog.this, position);
				}
				if (dismissOnClick) {
					dismiss();
				}
			}
		});
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private View mCustomTitle, mView;
		private CharSequence[] mItems;
		private int mCheckedItem = -1;
		private boolean mSingleChoice;
		private DialogInterface.OnClickListener mItemsListener;
		private final CharSequence[] mButtonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setCustomTitle(View view) {
			mCustomTitle = view;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			mItems = mContext.getResources().getTextArray(itemsId);
			mSingleChoice = false;
			mItemsListener = listener;
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			mItems = items;
			mSingleChoice = true;
			mCheckedItem = checkedItem;
			mItemsListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonTexts[2] = text;
			mButtonListeners[2] = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonTexts[0] = text;
			mButtonListeners[0] = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mCustomTitle != null) {
				dialog.setCustomTitle(mCustomTitle);
			}
			if (mItems != null) {
				dialog.setItems(mItems, mCheckedItem, mSingleChoice, mItemsListener);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			int[] which = { BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE };
			for (int i = 0; i < 3; i++) {
				if (mButtonTexts[i] != null) {
					dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
				}
			}
			return dialog;
		}
	}
}
