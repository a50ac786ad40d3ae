// Stand-in for the outside flydroid library: base activity with the platform action bar and a swipe-back gesture.
package flydroid.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;

public class FlyActivity extends FragmentActivity {

	protected Activity activity = this;
	private boolean mSwipeBackEnable = true;
	private float mDownX = -1;

	public void setActivityContentView(int layoutResID) {
		setContentView(layoutResID);
	}

	/** When enabled, a swipe from the left edge over a third of the width closes the screen. */
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
	}

	public void showBackKey(boolean show) {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(show);
			bar.setHomeButtonEnabled(show);
		}
	}

	public void setTitle2(String title) {
		setTitle(title);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayShowTitleEnabled(true);
			bar.setTitle(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mSwipeBackEnable) {
			int width = getWindow().getDecorView().getWidth();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX() < width / 10f ? ev.getX() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (mDownX >= 0 && ev.getX() - mDownX > width / 3f) {
					mDownX = -1;
					finish();
					return true;
				}
				mDownX = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
