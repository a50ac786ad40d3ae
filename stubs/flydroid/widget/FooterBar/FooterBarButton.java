// Stand-in for the outside flydroid library: a footer bar of text buttons side by side.
package flydroid.widget.FooterBar;

import android.content.Context;
import android.util.AttributeSet;

public class FooterBarButton extends FooterBarType {

	public FooterBarButton(Context context) {
		super(context);
	}

	public FooterBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
