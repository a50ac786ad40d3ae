// Stand-in for the outside flydroid library: a row showing an icon, a title, a subtitle and, in check mode, a check box.
package flydroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flydroid.widget.item.DrawableText2Item;
import flydroid.widget.item.Item;

public class DrawableText2ItemView extends LinearLayout {

	private ImageView mIcon;
	private TextView mText;
	private TextView mSubText;
	private CheckBox mCheckBox;

	public DrawableText2ItemView(Context context) {
		this(context, null);
	}

	public DrawableText2ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds the row's child views; call once before setObject. */
	public void prepareItemView() {
		if (mText != null) {
			return;
		}
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density + 0.5f);
		int iconSize = (int) (40 * density + 0.5f);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(pad * 2, pad, pad * 2, pad);
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mIcon, new LayoutParams(iconSize, iconSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad * 2, 0, pad, 0);
		mText = new TextView(context);
		mText.setTextSize(16);
		mText.setSingleLine(true);
		texts.addView(mText);
		mSubText = new TextView(context);
		mSubText.setTextSize(12);
		mSubText.setSingleLine(true);
		texts.addView(mSubText);
		addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		mCheckBox = new CheckBox(context);
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		addView(mCheckBox);
	}

	/** Shows the entry: icon, title, subtitle, and the check box with its state in check mode. */
	public void setObject(Item object) {
		prepareItemView();
		DrawableText2Item item = (DrawableText2Item) object;
		mIcon.setImageDrawable(item.leftDrawable);
		mText.setText(item.mText);
		mSubText.setText(item.mSubText);
		mSubText.setVisibility(item.mSubText == null ? GONE : VISIBLE);
		mCheckBox.setVisibility(item.getTypeMode() == Item.Type.CHECK_MODE ? VISIBLE : GONE);
		mCheckBox.setChecked(item.isChecked());
	}
}
