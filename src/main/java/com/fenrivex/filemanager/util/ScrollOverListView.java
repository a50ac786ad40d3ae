package com.fenrivex.filemanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that reports a drag to its listener: every motion, and a pull down while the list is
 * at its top or a pull up while it is at its bottom. The delta is the distance in pixels from the
 * point where the finger went down. A listener that returns true consumes the event.
 */
public class ScrollOverListView extends ListView {

	public interface OnScrollOverListener {
		boolean onListViewTopAndPullDown(MotionEvent event, int delta);

		boolean onListViewBottomAndPullUp(MotionEvent event, int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	private OnScrollOverListener mOnScrollOverListener;
	private int mTopPosition;
	private float mDownY;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	/**
	 * The list counts as at its top while the row at this position is the first one shown and it
	 * is not scrolled up.
	 */
	public void setTopPosition(int index) {
		mTopPosition = index;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		OnScrollOverListener l = mOnScrollOverListener;
		if (l != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				if (l.onMotionDown(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (ev.getY() - mDownY);
				if (l.onMotionMove(ev, delta)) {
					return true;
				}
				if (delta > 0 && isAtTop() && l.onListViewTopAndPullDown(ev, delta)) {
					return true;
				}
				if (delta < 0 && isAtBottom() && l.onListViewBottomAndPullUp(ev, -delta)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (l.onMotionUp(ev)) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		View first = getChildAt(0);
		return first == null
				|| (getFirstVisiblePosition() <= mTopPosition && first.getTop() >= getListPaddingTop());
	}

	private boolean isAtBottom() {
		View last = getChildAt(getChildCount() - 1);
		return last == null || (getLastVisiblePosition() >= getCount() - 1
				&& last.getBottom() <= getHeight() - getListPaddingBottom());
	}
}
