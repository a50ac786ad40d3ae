// Stand-in for the outside flydroid library: an entry with an icon, a title and a subtitle.
package flydroid.widget.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import flydroid.widget.itemview.DrawableText2ItemView;

public class DrawableText2Item extends Item {

	public String mText;
	public String mSubText;
	public Drawable leftDrawable;

	public DrawableText2Item(String text) {
		mText = text;
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		return new DrawableText2ItemView(context);
	}
}
