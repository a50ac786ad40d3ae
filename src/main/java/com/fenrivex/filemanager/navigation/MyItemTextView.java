/*
 * Draws a one-line list entry in place of the TextView's own text: a dark title ellipsized at the
 * end, optionally followed by a grey "|" divider and a grey subtitle, all centred vertically.
 * setTitle stores the strings and an optional TextView whose paint styles the divider and
 * subtitle, then invalidates so that onDraw uses them.
 */
package com.fenrivex.filemanager.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class MyItemTextView extends TextView {
	private final Rect mRect = new Rect();
	private TextView mSubTextView;
	private String mTitle;
	private String mSubTitle;
	private static final String DIVIDE = "|";
	/**
	 * Blank in pixels on each side of the divider, computed once by countDp as 8dp; -1 means not
	 * yet computed.
	 */
	private int wBlank = -1;

	public MyItemTextView(Context context) {
		super(context);
	}

	public MyItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyItemTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * subTv may be null, in which case the title's own paint is reused.
	 */
	public void setTitle(String title, String subTitle, TextView subTv) {
		mTitle = title;
		mSubTitle = subTitle;
		mSubTextView = subTv;
		invalidate();
	}

	private void countDp() {
		if (wBlank < 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// At density 2.0 this gives 16 px.
			wBlank = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm);
		}
	}
	
	/**
	 * Nothing is drawn while mTitle is null, and super.onDraw is never called, so text set through
	 * setText does not appear.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mTitle != null) {
			float yTitle;
			float xTitle;
			float pxlen;
			int xDivide;
			TextPaint p = getPaint();
			int width = getWidth();
			int height = getHeight();
			p.setARGB(0xff, 0x33, 0x33, 0x33);
			if (mSubTitle != null && mSubTitle.length() > 0) {
				countDp();
				TextPaint subP;
				if (mSubTextView != null) {
					subP = mSubTextView.getPaint();
				} else {
					// With one shared paint, setting it grey below also makes the title grey.
					subP = p;
				}
				subP.setARGB(0xff, 0x80, 0x80, 0x80);
				subP.getTextBounds(mSubTitle, 0, mSubTitle.length(), mRect);
				int wSubTitle = mRect.width();
				// Centres the ink box. The bounds top is negative above the baseline, so with
				// height 40 and bounds from -14 to 4 the baseline is (40-18)/2 + 14 = 25.
				float ySubTitle = (height - mRect.height()) / 2 - mRect.top;
				float xSubTitle = -mRect.left;
				
				// measure divide
				subP.getTextBounds(DIVIDE, 0, 1, mRect);
				// Divider ink width plus an 8dp blank on each side.
				int wDivide = mRect.width() + wBlank + wBlank;
				float yDivide = (height - mRect.height()) / 2 - mRect.top;
				xDivide = -mRect.left;

				// draw title
				pxlen = width - wDivide - wSubTitle;
				// The title gets only the width the divider and subtitle leave; the subtitle is
				// never shortened.
				String titleShow = (String) TextUtils.ellipsize(mTitle, p,
						pxlen, TextUtils.TruncateAt.END);
				p.getTextBounds(titleShow, 0, titleShow.length(), mRect);
				yTitle = (height - mRect.height()) / 2 - mRect.top;
				xTitle = -mRect.left;
				int wTitle = mRect.width();
				canvas.drawText(titleShow, xTitle, yTitle, p);
				
				// The divider starts one blank after the title's ink and the subtitle after the
				// whole divider width, so the parts do not overlap.
				canvas.drawText(DIVIDE, xDivide + wTitle + wBlank, yDivide, subP);

				// draw sub title
				canvas.drawText(mSubTitle, xSubTitle + wTitle + wDivide, ySubTitle, subP);
			} else {
				
				p.getTextBounds(mTitle, 0, mTitle.length(), mRect);
				float xTitleInit = mRect.left;
				float yTitleInit = mRect.top;
				int hTitle = mRect.height();
				yTitle = (height - hTitle) / 2 - yTitleInit;
				xTitle = -xTitleInit;
				pxlen = width;
				CharSequence titleShow = TextUtils.ellipsize(mTitle, p,
						pxlen, TextUtils.TruncateAt.END);
				canvas.drawText((String) titleShow, xTitle, yTitle, p);
			}

		}
	}
}
