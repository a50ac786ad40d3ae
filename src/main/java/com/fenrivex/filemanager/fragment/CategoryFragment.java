package com.fenrivex.filemanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.providers.FilelistManager;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.selrelio.filemanager.R;

/**
 * Tab 0: the categories with their file counts. Tapping a category replaces the list with its
 * CategorySubtypeView until that view sends CATEGORY_MESSAGE_ID_BACK or Back leaves it.
 */
public class CategoryFragment extends Fragment implements activity2frag_if,
		FilelistManager.ChangeStatusCb {
	// The running counts are re-read at this interval while the scan walks the volumes.
	private static final int SCAN_REFRESH_DELAY = 500;

	private Activity mActivity;
	private FilelistManager mFilelistManager;
	private CategoryListAdpter mCategoryListAdpter;
	private CategorySubtypeView mCategorySubtypeView;
	private View mMainView;
	private ViewGroup mSubtypesView;
	private boolean mIsScanStarted = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CommonIdDef.CATEGORY_MESSAGE_ID_BACK) {
				closeSubtypeView();
			}
		}
	};

	private Runnable mScanRefreshRun = new Runnable() {
		@Override
		public void run() {
			RefreshCategoryCount();
			if (mFilelistManager.isScaning()) {
				mHandler.postDelayed(this, SCAN_REFRESH_DELAY);
			} else if (mCategorySubtypeView != null
					&& mCategorySubtypeView.mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_NORMAL) {
				// A category opened during the scan gets its finished list.
				mCategorySubtypeView.FileListChanged(mCategorySubtypeView.mTypes);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		((FileManagerAppFrame) mActivity).setFragmentMap(0, this);
		mFilelistManager = new FilelistManager(mActivity);
		mFilelistManager.setMainViewCb(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.category_main, container, false);
		mMainView = v.findViewById(R.id.category_main_id);
		mSubtypesView = (ViewGroup) v.findViewById(R.id.category_subtypes_id);
		AbsListView list = (AbsListView) v.findViewById(R.id.pinnedListView);
		mCategoryListAdpter = new CategoryListAdpter(mActivity, mFilelistManager);
		list.setAdapter(mCategoryListAdpter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's view id is its category id.
				int type = view.getId();
				if (type >= CommonIdDef.CATEGORY_ITEM_ID_PICTURE && type <= CommonIdDef.CATEGORY_ITEM_ID_ZIP) {
					openSubtypeView(type);
				}
			}
		});
		return v;
	}

	/**
	 * Starts the scan of all volumes. A running scan is never doubled; once a scan has run, only
	 * isRescan starts another.
	 */
	public void initscan(boolean isRescan) {
		if (mFilelistManager.isScaning() || (mIsScanStarted && !isRescan))
			return;
		mIsScanStarted = true;
		mFilelistManager.StartRun();
		mHandler.removeCallbacks(mScanRefreshRun);
		mHandler.post(mScanRefreshRun);
	}

	void openSubtypeView(int type) {
		mSubtypesView.removeAllViews();
		ViewGroup v = (ViewGroup) LayoutInflater.from(mActivity).inflate(
				R.layout.category_subtypes_view, mSubtypesView, false);
		mSubtypesView.addView(v);
		mCategorySubtypeView = new CategorySubtypeView(mActivity, mFilelistManager, mHandler);
		mCategorySubtypeView.init(v, type);
		mMainView.setVisibility(View.GONE);
		mSubtypesView.setVisibility(View.VISIBLE);
	}

	void closeSubtypeView() {
		if (mCategorySubtypeView == null)
			return;
		mCategorySubtypeView.uninit();
		mCategorySubtypeView = null;
		mSubtypesView.removeAllViews();
		mSubtypesView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
		RefreshCategoryCount();
	}

	void RefreshCategoryCount() {
		if (mCategoryListAdpter != null)
			mCategoryListAdpter.notifyDataSetChanged();
	}

	/**
	 * Called from the sync thread after a folder was synced; the counts are redrawn on the main
	 * thread.
	 */
	@Override
	public void FileListChanged(int lType) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				RefreshCategoryCount();
			}
		});
	}

	/**
	 * Back first leaves the open category's search or select mode, then the category itself. At
	 * the categories it is not consumed.
	 */
	@Override
	public boolean fragOnKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || mCategorySubtypeView == null)
			return false;
		if (!mCategorySubtypeView.BackToUpLevel())
			closeSubtypeView();
		return true;
	}

	@Override
	public boolean exit() {
		mHandler.removeCallbacks(mScanRefreshRun);
		mFilelistManager.ForceStopScan();
		if (mCategorySubtypeView != null) {
			mCategorySubtypeView.uninit();
			mCategorySubtypeView = null;
		}
		return true;
	}

	@Override
	public boolean setLoginStatus(boolean status) {
		return false;
	}

	@Override
	public boolean judgeUpload() {
		return false;
	}

	@Override
	public boolean setMobileFlag() {
		return false;
	}
}
