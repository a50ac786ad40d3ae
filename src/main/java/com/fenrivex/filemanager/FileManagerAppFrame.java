/*
 * Hosts the file manager's main screen: two action-bar tabs, category browsing and all-files
 * navigation, each shown as a page of a swipeable pager that TabsAdapter keeps in step with the
 * tabs. Fragments enter mFragmentList only through setFragmentMap. Most methods reach the
 * navigation page at slot 1 or the category page at slot 0, and return null or a default until
 * both pages are registered. Copy, paste and unzip requests from other screens go through the
 * navigation page, and mCrossFragmentStatus records whether a cross-page selection is pending.
 * Unzip targets come back through LocalFileListener and LocalHandler, which open an UnZipDialog.
 */
package com.fenrivex.filemanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperation;
import com.fenrivex.filemanager.fragment.CategoryFragment;
import com.fenrivex.filemanager.fragment.activity2frag_if;
import com.fenrivex.filemanager.navigation.MyFileManager;
import com.fenrivex.filemanager.navigation.MyFileManager.FileListener;
import com.fenrivex.filemanager.navigation.NavigationListFragmant;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.Mode;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.util.CustomViewPager;
import com.fenrivex.filemanager.util.UnZipDialog;
import com.litesuits.android.async.SimpleTask;
import com.selrelio.filemanager.R;

import flydroid.app.FlyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileManagerAppFrame extends FlyActivity {
	private static final String TAG = "FileManagerAppFrame";
	private static final String KEY_TAB = "tab";
	/**
	 * Position of the category page in mFragmentList; it matches the order of the addTab calls in
	 * onCreate.
	 */
	public static int CATEGORY_TAB_INDEX = 0;
	TabsAdapter mTabsAdapter;
	/**
	 * Index of the page now shown; onPageSelected updates it and onKeyUp uses it to choose which
	 * fragment gets key events.
	 */
	int mActiveFragmentId = 0;

	boolean mIsSearch;

	CustomViewPager mViewPager;

	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static FileManagerAppFrame mFileManagerAppFrame = null;
	boolean isViewPagerCanScroll = true;
	/**
	 * Indexed by page position; onDestroy and onKeyUp cast entries to activity2frag_if, so each
	 * registered fragment must implement it.
	 */
	private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * Cross-page state: listLocalPath sets ONLINE_COPY, setCrossSelectedMode sets LOCAL_COPY, and
	 * setSelectedMode returns it to NULL.
	 */
	private final int CROSS_FRAGMENT_NULL = 0;
	private final int CROSS_FRAGMENT_ONLINE_COPY = 1;
	private final int CROSS_FRAGMENT_LOCAL_COPY = 3;
	private int mCrossFragmentStatus = CROSS_FRAGMENT_NULL;

	/**
	 * Kept so that onPause can cancel a resume that has not run yet.
	 */
	Runnable mFmResume = null;
	long mExitBackTimeout = -1;

	/**
	 * Created with the activity, so its messages run on the looper of the thread that built the
	 * activity.
	 */
	LocalHandler mHandler = new LocalHandler();
	final int UnZipDialog_MSG_ID = 1;
	final String UnZipDialog_MSG_ID_KEY = "UnzipArg";

	/**
	 * Set after the first busy toast, so later resumes show it at most once per activity instance.
	 */
	boolean mIsSDBusyMsgShown = false;

	@SuppressLint("HandlerLeak")
	class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "FileDeleteDialog msg.what:" + msg.what);
			switch (msg.what) {
			// The array holds [first selected path, chosen destination folder], as built by
			// LocalFileListener.onFile.
			case UnZipDialog_MSG_ID: {
				String[] lstPath = msg.getData().getStringArray(
						UnZipDialog_MSG_ID_KEY);
				UnZipDialog mUnZipDialog = new UnZipDialog(
						FileManagerAppFrame.this, lstPath[0], lstPath[1]);
				mUnZipDialog.show();
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityContentView(R.layout.appmain_frame);
		mFileManagerAppFrame = this;

		setSwipeBackEnable(false);
		mViewPager = (CustomViewPager) findViewById(R.id.appmain_viewpager);
		// There are only two tabs, so a limit of 3 keeps both pages from being torn down while
		// swiping.
		mViewPager.setOffscreenPageLimit(3);
		final ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(false);
		// The adapter installs itself on the pager and listens for page changes; tabs added next
		// become pages in the same order.
		mTabsAdapter = new TabsAdapter(this, mViewPager);

		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.CategoryBrowse),
				CategoryFragment.class, null);

		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.AllFiles),
				NavigationListFragmant.class, null);

		// The tabs were added after the adapter was set on the pager, so the pager must be told
		// that the page count changed.
		mTabsAdapter.notifyDataSetChanged();
		// Off the main thread, this reads the app directory list and stores it, then asks the
		// category page to start its scan.
		SimpleTask<List<AppScanMap>> simple = new SimpleTask<List<AppScanMap>>() {
			@Override
			protected List<AppScanMap> doInBackground() {
				List<AppScanMap> list = new ArrayList<AppScanMap>();
				list = DataOperation.getAppDirsList();
				DataOperation.saveAppDirsList(list);
				return list;
			}

			protected void onPostExecute(List<AppScanMap> result) {
				// The pages register at the pager's first layout, which may come after this result.
				mViewPager.post(new Runnable() {
					public void run() {
						getCategoryFragment().initscan(true);
					}
				});
			}
		};
		simple.execute();		
	}

	protected void onResume() {
		super.onResume();

		final MyFileManager fm = MyFileManager.getFm();
		if (fm != null) {
			// fm.onResume runs 500 ms later; onPause removes this runnable, so a pause within that
			// window cancels it.
			mFmResume = new Runnable() {
				public void run() {
					fm.onResume();
				}
			};
			mHandler.postDelayed(mFmResume, 500);
		}		 

		// If storage is shared or unmounted, the screen shows the busy toast and closes after 500
		// ms.
		if (!checkMediaStatus()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toastSDCardBusy();
					FileManagerAppFrame.this.finish();
				}
			}, 500);
		}
	}

	protected void onPause() {
		super.onPause();

		final MyFileManager fm = MyFileManager.getFm();
		if (fm != null) {
			mHandler.removeCallbacks(mFmResume);
			fm.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current tab index under KEY_TAB.
		outState.putInt(KEY_TAB, getActionBar().getSelectedNavigationIndex());
	}

	@Override
	protected void onDestroy() {
		// Each registered fragment is told to exit before the activity is destroyed.
		for (Fragment mFg : mFragmentList) {
			activity2frag_if m = (activity2frag_if) mFg;
			m.exit();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent intent is " + intent + ",extra is "
				+ intent.getExtras() + ",action is " + intent.getAction());
	}

	/**
	 * ArrayList.add(index) shifts later entries, and pos must lie between 0 and the current size,
	 * so registering slot 1 before slot 0 throws.
	 */
	public void setFragmentMap(int pos, Fragment m) {
		if (mFragmentList != null) {
			mFragmentList.add(pos, m);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Until the active page has registered, keys get the default handling; after that, the
		// active fragment may consume the key-up first.
		if (mFragmentList.size() <= mActiveFragmentId)
			return super.onKeyUp(keyCode, event);

		activity2frag_if frag = (activity2frag_if) mFragmentList
				.get(mActiveFragmentId);
		if (frag.fragOnKeyUp(keyCode, event)) {
			Log.v(TAG, "onKeyUp return true");
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stores the flag and passes it to the pager's setScanScroll.
	 */
	public void SetCanViewPagerMove(Boolean isCan) {
		isViewPagerCanScroll = isCan;
		mViewPager.setScanScroll(isCan);
	}

	public void setFragmentmViewPager(int position) {
		mViewPager.setCurrentItem(position);
	}

	public void setFragmentCateItemClick(String mString) {
		NavigationListFragmant f = getNavigationListFragmant();
		f.onCateItemClick(mString);
	}

	@Override
	public boolean onSearchRequested() {
		Log.v(TAG, "onSearchRequested");
		return true;
	}

	private NavigationListFragmant getNavigationListFragmant() {
		// Returns null if fewer than two pages have registered or if slot 1 holds another type.
		if (mFragmentList != null && mFragmentList.size() > 1) {
			Fragment f = mFragmentList.get(1);
			if (f instanceof NavigationListFragmant) {
				return (NavigationListFragmant) f;
			}
		}
		return null;
	}

	private CategoryFragment getCategoryFragment() {
		// Also requires two registered pages, so it returns null while only the category page has
		// registered.
		if (mFragmentList != null && mFragmentList.size() > 1) {
			Fragment f = mFragmentList.get(CATEGORY_TAB_INDEX);
			if (f instanceof CategoryFragment) {
				return (CategoryFragment) f;
			}
		}
		return null;
	}

	public LinkedList<File> getSelectedFiles() {
		NavigationListFragmant n = getNavigationListFragmant();
		if (n != null) {
			return n.getSelectedFiles();
		} else {
			return null;
		}
	}

	/**
	 * Acts only when a cross-page operation is pending: it returns the navigation page to normal
	 * mode for from, then clears the status; otherwise it does nothing.
	 */
	public void setSelectedMode(SelectMode from) {
		NavigationListFragmant n = getNavigationListFragmant();
		if (n != null && mCrossFragmentStatus != CROSS_FRAGMENT_NULL) {
			n.setNormalMode(from);
			mCrossFragmentStatus = CROSS_FRAGMENT_NULL;
		}
	}

	public void setCrossSelectedMode() {
		mCrossFragmentStatus = CROSS_FRAGMENT_LOCAL_COPY;
	}

	public SelectMode getSelectedMode() {
		NavigationListFragmant n = getNavigationListFragmant();
		if (n != null) {
			return n.getSelectedMode();
		} else {
			// Defaults to share when the navigation page isn't registered.
			return SelectMode.share;
		}
	}

	public boolean listLocalPath(FileListener l) {
		NavigationListFragmant n = getNavigationListFragmant();
		if (n != null) {
			// Marks an online copy as pending before asking the navigation page to list local
			// paths for l.
			mCrossFragmentStatus = CROSS_FRAGMENT_ONLINE_COPY;
			return n.listLocalPath(l);
		} else {
			return false;
		}
	}
	
	/**
	 * Switches to the navigation page and starts a paste listing there, using l when given or else
	 * a LocalFileListener built from to, from and fullpath; it returns false on every path.
	 */
	public boolean listLocalPathPaste(FileListener l, Mode to,
			SelectMode from, String[] fullpath) {
		Log.v(TAG, "listLocalPathPaste:" + mFragmentList);
		Log.v(TAG, "listLocalPathPaste :" + mFragmentList.size());
		FileListener mLocalFileListener = new LocalFileListener(to, from,
				fullpath);
		if (mFragmentList != null && mFragmentList.size() > 1) {
			Fragment f = mFragmentList.get(1);
			if (f instanceof NavigationListFragmant) {
				mViewPager.setCurrentItem(1);
				Log.v(TAG, "listLocalPathPaste setCurrentItem");
				if (l == null) {
					((NavigationListFragmant) f).listLocalPathPaste(
							mLocalFileListener, to, from, fullpath);
				} else {
					((NavigationListFragmant) f).listLocalPathPaste(l, to,
							from, fullpath);
				}
			}
		}
		return false;
	}

	/**
	 * Receives the folder chosen on the navigation page; only SelectMode.Unzip reacts, and every
	 * other mode ignores the file.
	 */
	public class LocalFileListener implements FileListener {
		Mode mToStatus;
		SelectMode mFromStatus;
		String[] mfullpath;

		public LocalFileListener(Mode mode, SelectMode selectMode,
				String[] fullpath) {
			mToStatus = mode;
			mFromStatus = selectMode;
			mfullpath = fullpath;
		}

		@Override
		public void onFile(final File file) {
			Log.v(TAG, "mRootPath:" + file.getPath());

			if (mFromStatus == SelectMode.Unzip) {
				// Sent through mHandler so the dialog is built on the handler's thread; e.g.
				// fullpath {"/x/a.zip"} and folder /x/out give the data ["/x/a.zip", "/x/out"].
				Message msg = mHandler
						.obtainMessage(UnZipDialog_MSG_ID);
				Bundle data = new Bundle();
				data.putStringArray(UnZipDialog_MSG_ID_KEY, new String[] {
						mfullpath[0], file.getAbsolutePath() });
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Selecting a tab moves the pager, and selecting a page selects the matching tab and updates
	 * mActiveFragmentId.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			ActionBar.TabListener, ViewPager.OnPageChangeListener {

		private final Context mContext;
		private final ActionBar mActionBar;
		private final ViewPager mViewPager;
		/**
		 * One TabInfo per tab, in addTab order; the list index is the page position, and the
		 * TabInfo itself is the tab's tag.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		public TabsAdapter(FragmentActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mActionBar = activity.getActionBar();
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(clss, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mActionBar.addTab(tab);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

		@SuppressLint("NewApi")
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@SuppressLint("NewApi")
		public void onPageSelected(int position) {
			// The tab is synced only while the bar is in tab mode.
			if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
				mActionBar.setSelectedNavigationItem(position);
			}
			mActiveFragmentId = position;
			if (mFragmentList != null)
				Log.d(TAG, "onPageSelected position is " + position
						+ ",mFragmentList size is " + mFragmentList.size());
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Object tag = tab.getTag();
			for (int i = 0; i < mTabs.size(); i++) {
				// Compares by identity: the tag is the TabInfo stored by addTab, so the match
				// gives the tab's position.
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	private boolean checkMediaStatus() {
		String status = Environment.getExternalStorageState();
		// Only the shared and unmounted states count as unavailable; any other state, e.g.
		// removed, returns true.
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			return false;
		}
		return true;
	}

	private void toastSDCardBusy() {
		if (mIsSDBusyMsgShown) {
			return;
		} else {
			Toast.makeText(this, R.string.sdcard_busy_message,
					Toast.LENGTH_SHORT).show();
			mIsSDBusyMsgShown = true;
		}
	}
}
