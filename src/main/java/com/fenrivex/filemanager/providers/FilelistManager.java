/*
 * Scans the storage volumes for files that CommonFunc sorts into six categories, keeps one list
 * per category with running byte totals, and serves those lists to the UI. StartRun fills the
 * lists from a full scan on a background thread, and syncDir refreshes one directory the same way.
 * Each merges its results under the object's lock and then passes the files it found to
 * FileListSQLiteOpenHelper through FileSyncDb. One working list backs the normal, search and
 * select views, so startNormal, startSearch or startSelect must run first to fill and sort it
 * before the search, selection and position calls read it. While mIsScaning is set, counts and
 * sizes come from the running scan totals instead of the lists.
 */
package com.fenrivex.filemanager.providers;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.fenrivex.filemanager.model.FileSystemObject;
import com.fenrivex.filemanager.model.ParentDirectory;
import com.fenrivex.filemanager.navigation.MyFileManager;
import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.fenrivex.filemanager.util.FileHelper;
import com.fenrivex.filemanager.util.FileInfo;
import com.fenrivex.filemanager.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FilelistManager {
	private static final String TAG = "FilelistManager";

	public interface ChangeStatusCb {
		public void FileListChanged(int lType);
	}

	public interface ScanFilesCb {
		public void ScanFilesProcess(int process);
	}

	/* variable */
	long mTotleMemory;
	long mAvailMemory;
	boolean mIsScaning = false;
	boolean mForceStop = false;
	/**
	 * Byte totals per category, indexed by type minus CATEGORY_ITEM_ID_BASE, for the committed
	 * lists; the two scanning arrays hold the running sums and counts of a scan in progress.
	 */
	long[] mTypeSize = new long[6];
	long[] mScanningTypeSize = new long[6];
	int[] mScanningTypeCount = new int[6];
	/**
	 * Number of selected entries in the working list, kept by the Selected* methods and used to
	 * size the arrays built from the selection.
	 */
	int lSelectedCount = 0;
	/**
	 * Callback of the current view, set by the start* methods; mMainViewCb is set separately and
	 * survives ClearWorkingStatus.
	 */
	ChangeStatusCb mChangeStatusCb;
	ChangeStatusCb mMainViewCb;
	Context mActivity;
	int mCurrentWorkType;
	// Category and query behind the search results (work type 1009), which a refresh searches again.
	int mSearchType;
	String mSearchPart = "";

	StorageVolume[] mVolumes;

	private List<FileInfo> mPicFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mVidFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mMusicFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mApkFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mZipFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mTextFileList = new ArrayList<FileInfo>();

	/**
	 * Holds references to the same FileInfo objects as the category lists, so a flag set on an
	 * entry here shows in its category list too.
	 */
	private List<FileInfo> mWorkingList = new ArrayList<FileInfo>();

	public FilelistManager(Context lAct) {
		mActivity = lAct;
		mTotleMemory = 0;
		mAvailMemory = 0;
		// Sums capacity and free space over all volumes in bytes, e.g. 4096-byte blocks times
		// 1,000,000 blocks adds 4,096,000,000; a volume whose path StatFs rejects is left out of
		// both totals.
		mVolumes = StorageHelper.getStorageVolumes(mActivity);
		for (StorageVolume volume : mVolumes) {
			StatFs sf = null;
			try {
				sf = new StatFs(volume.getPath());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			if (sf != null) {
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				mTotleMemory += blockSize * blockCount;
				mAvailMemory += availCount * blockSize;
			}
		}
	}

	public void StartRun() {
		mIsScaning = true;
		mForceStop = false;
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// With no volumes both flags are cleared, so isScaning reports false at once.
				if (mVolumes == null || mVolumes.length <= 0) {
					mIsScaning = false;
					mForceStop = false;
					return;
				}

				List<FileInfo> lstGetting = new ArrayList<FileInfo>();
				// The running totals start from zero so GetFileCount and GetTypeSize show only
				// this scan's progress.
				for (int i = 0; i < mScanningTypeSize.length; i++) {
					mScanningTypeSize[i] = 0;
					mScanningTypeCount[i]= 0;
				}
				
				for (StorageVolume volume : mVolumes) {
					long temp = System.currentTimeMillis();
					GetFiles(volume.getPath(), true, lstGetting, mScanningTypeSize);
					Log.v(TAG, "time:" + (System.currentTimeMillis() - temp));
				}
				// Entries are appended to the category lists in this order, so each list comes out
				// sorted by full path, ignoring case.
				sortByFullPath(lstGetting);
				// The per-type lists are shared with the UI thread, which reads them in its
				// synchronized methods.
				synchronized (FilelistManager.this) {
				List<FileInfo> tempList;
				for (FileInfo m : lstGetting) {
					tempList = getFileList(m.mType);
					if (tempList != null) {
						mTypeSize[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] += m.GetFileSize();
						tempList.add(m);
					}
				}
				}

				// Cleared before the database sync so that count and size queries switch to the
				// committed lists as soon as those are filled.
				mIsScaning = false;
				FileSyncDb(null, lstGetting, true);
				mForceStop = false;
			}
		};
		mThread.start();
	}

	public boolean isScaning() {
		return mIsScaning;
	}

	public void ForceStopScan() {
		mForceStop = true;
	}

	public void ForceRefreshWorkingList() {
		// Search (1009) and select (1008) map to the working list itself: search results are
		// searched again, a selection is kept as it is.
		if (mCurrentWorkType == CommonIdDef.CATEGORY_ITEM_ID_Search)
			SearchString(mSearchType, mSearchPart);
		else if (mCurrentWorkType != CommonIdDef.CATEGORY_ITEM_ID_Select)
			startNormal(mCurrentWorkType, mChangeStatusCb);
	}


	/**
	 * Lists one directory and adds its categorized files to lstGetting and their sizes and counts
	 * to the running arrays. When IsIterative is set it then recurses depth-first into the
	 * subdirectories that IgnoreDirectory lets through. mForceStop is checked on entry and after
	 * listing, so a stop request ends the walk at the next directory.
	 */
	private void GetFiles(String path, boolean IsIterative,
			List<FileInfo> lstGetting, long[] filesize) {
		if (mForceStop) {
			return;
		}

		File f;
		File[] files;

		try {
			f = new File(path);
			// listFiles gives null for a path that is not a readable directory, and that directory
			// then contributes nothing.
			files = f.listFiles();
		} catch (Exception e) {
			return;
		}
		if (files != null && ! mForceStop) {
			List<FileInfo> filesName = new ArrayList<FileInfo>();
			List<String> filesPath = new ArrayList<String>();
			for (File currentFile : files) {

				if (currentFile.isFile()) {

					final String name = currentFile.getName();
					// a .nomedia file excludes the whole directory
					if (name.equalsIgnoreCase(".nomedia")) {
						// Clearing both lists drops whatever was collected before the marker was
						// reached, so neither this directory's files nor its subdirectories are
						// used.
						filesName.clear();
						filesPath.clear();
						break;
					}

					int lType = CommonFunc.getFileType(name);
					// Type 0 means the name matches no category, and the file is skipped.
					if (lType != 0) {
						FileSystemObject fileObj = FileHelper
								.createFileSystemObject(currentFile);
						FileInfo fileinfo = new FileInfo(fileObj, lType);
						filesName.add(fileinfo);
					}
				} else {
					if (!IgnoreDirectory.isNeedIgnore(currentFile)) {
						filesPath.add(currentFile.getPath());
					}
				}
			}
			lstGetting.addAll(filesName);
			
			for (FileInfo m : filesName) {
				filesize[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] += m.GetFileSize();
				mScanningTypeCount[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] += 1;
			}

			if (IsIterative) {
				// iteratively
				for (String currentPath : filesPath) {
					GetFiles(currentPath, IsIterative, lstGetting, filesize);
				}
			}
			
		}
	}

	public int GetFileCount(int index) {
		// While a scan runs this is the running count; after it ends, it is the size of the
		// category list.
		return mIsScaning ? mScanningTypeCount[index - CommonIdDef.CATEGORY_ITEM_ID_BASE] : getFileList(index).size();
	}

	public int GetWorkingFileCount() {
		return mWorkingList.size();
	}

	public long GetTotleSDSize() {
		return mTotleMemory;
	}

	public long GetTotleAvailSize() {
		return mAvailMemory;
	}

	public String GetFileName(int index, int position) {
		List<FileInfo> lTemp = getFileList(index);
		if (lTemp != null && lTemp.size() > position) {
			return lTemp.get(position).GetFileName();
		}
		return null;
	}

	public long GetTypeSize(int index) {
		long[] typesize = mIsScaning ? mScanningTypeSize : mTypeSize;
		// Types outside PICTURE up to but not including MAX give 0 instead of indexing the arrays.
		return (index >= CommonIdDef.CATEGORY_ITEM_ID_PICTURE && index < CommonIdDef.CATEGORY_ITEM_ID_MAX) ? typesize[index - CommonIdDef.CATEGORY_ITEM_ID_BASE]
				: 0;
	}

	public FileInfo GetFileInfo(int index, int position) {
		List<FileInfo> lTemp = getFileList(index);
		if (lTemp != null) {
			return lTemp.get(position);
		}
		return null;
	}

	public FileInfo getCurrentFileInfo(int position) {
		if (mWorkingList != null) {
			return mWorkingList.get(position);
		}
		return null;
	}

	/**
	 * Returns the live lists, not copies; Select and Search both map to the working list, and any
	 * other type gives null.
	 */
	public List<FileInfo> getFileList(final int lType) {
		switch (lType) {
		case CommonIdDef.CATEGORY_ITEM_ID_PICTURE:
			return this.mPicFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_MUSIC:
			return mMusicFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_VIDEO:
			return mVidFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_PACKAGE:
			return mApkFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_TEXT:
			return mTextFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_ZIP:
			return mZipFileList;
		case CommonIdDef.CATEGORY_ITEM_ID_Select:
			return getSelectList();
		case CommonIdDef.CATEGORY_ITEM_ID_Search:
			return getSearchList();
		}
		return null;
	}

	// search
	// ////////////////////////////////////////////////////////startSearch
	public synchronized void startSearch(int lType, ChangeStatusCb lscb) {
		// The working list gets the whole category, sorted, and the query is reset so that a
		// refresh repeats an empty search.
		mChangeStatusCb = lscb;
		mCurrentWorkType = CommonIdDef.CATEGORY_ITEM_ID_Search;
		mSearchType = lType;
		mSearchPart = "";
		mWorkingList.clear();
		mWorkingList.addAll(getFileList(lType));
		sort();
	}

	public void setMainViewCb(ChangeStatusCb lscb) {
		mMainViewCb = lscb;
	}

	/**
	 * Replaces the working list with the category entries whose name contains the query, comparing
	 * both in the default locale's upper case; an empty query keeps every entry. The result is the
	 * working list itself, left in category order rather than re-sorted.
	 */
	public synchronized List<FileInfo> SearchString(int ltype, String part) {
		mSearchPart = part;
		String legalPart = part.toUpperCase(Locale.getDefault());
		List<FileInfo> lTemp = getFileList(ltype);
		mWorkingList.clear();
		for (FileInfo m : lTemp) {
			String temp = m.mFileObj.getName().toUpperCase(Locale.getDefault());
			if (temp.contains(legalPart)) {
				mWorkingList.add(m);
			}
		}
		return mWorkingList;
	}

	public List<FileInfo> getSearchList() {
		return mWorkingList;
	}

	public void sortAllType() {
		sort();
	}

	public void sort() {
		// The order is read from the saved preference on each call, so a changed setting takes
		// effect at the next sort of the working list.
		MyFileManager.FileOrder mOrder = CommonFunc.loadCateorySaved(mActivity);
			
		final int sortmode = CommonFunc.fileOrder2Index(mOrder);
		Collections.sort(mWorkingList, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo f1, FileInfo f2) {
				int result = -1;
				// Always display upper folder on top
				final boolean isParentDirectory1 = f1.GetFileSystemObject() instanceof ParentDirectory;
				final boolean isParentDirectory2 = f2.GetFileSystemObject() instanceof ParentDirectory;
				if (isParentDirectory1 || isParentDirectory2) {
					if (isParentDirectory1 && isParentDirectory2) {
						result = 0;
					} else if (isParentDirectory1) {
						result = -1;
					} else {
						result = 1;
					}
					return result;
				}

				// Directories go before files
				final boolean isDirectory1 = FileHelper
						.isDirectory(f1.GetFileSystemObject());
				final boolean isDirectory2 = FileHelper
						.isDirectory(f2.GetFileSystemObject());
				if (isDirectory1 || isDirectory2) {
					if (isDirectory1 && isDirectory2) {
						// Two directories, like two files below, are ordered by
						// FileHelper.doCompare under the saved mode.
						result = FileHelper.doCompare(f1.GetFileSystemObject(),
								f2.GetFileSystemObject(), sortmode);
					} else if (isDirectory1) {
						result = -1;
					} else {
						result = 1;
					}
					return result;
				}

				result = FileHelper.doCompare(f1.GetFileSystemObject(),
						f2.GetFileSystemObject(), sortmode);

				return result;
			}
		});
	}

	void sortByFullPath(List<FileInfo> lstFileList) {
		Collections.sort(lstFileList, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo f1, FileInfo f2) {
				return f1.GetFullPath().compareToIgnoreCase(f2.GetFullPath());
			}
		});
	}

	// select
	// ////////////////////////////////////////////////////////startSelect
	public synchronized void startSelect(int lType, ChangeStatusCb lscb) {
		// Every copied entry is unselected and the count is reset, which also clears the flags in
		// the category list because the objects are shared.
		mChangeStatusCb = lscb;
		mCurrentWorkType = CommonIdDef.CATEGORY_ITEM_ID_Select;
		lSelectedCount = 0;
		mWorkingList.clear();
		mWorkingList.addAll(getFileList(lType));

		for (FileInfo m : mWorkingList) {
			m.SetFileSelect(false);
		}
		sort();
	}

	public List<FileInfo> getSelectList() {
		return mWorkingList;
	}

	public void SelectedAdd() {
		// Only the count changes, and the caller sets the entry's mSelected flag; the count stays
		// between 0 and the working list size.
		lSelectedCount++;
		if (lSelectedCount > mWorkingList.size()) {
			lSelectedCount = mWorkingList.size();
		}
	}

	public void SelectedDec() {
		lSelectedCount--;
		if (lSelectedCount < 0) {
			lSelectedCount = 0;
		}
	}

	public void SelectedAll() {
		for (FileInfo m : mWorkingList) {
			m.mSelected = true;
		}
		lSelectedCount = mWorkingList.size();
	}

	public void UnSelectedAll() {
		for (FileInfo m : mWorkingList) {
			m.mSelected = false;
		}
		lSelectedCount = 0;
	}

	public int GetSelectedCount() {
		return lSelectedCount;
	}

	// ////////////////////////////////////////////////////////startNormal
	public synchronized void startNormal(int lType, ChangeStatusCb lscb) {
		// Fills the working list from one category, leaving out names that start with a dot unless
		// the show-hidden preference is on, then sorts it.
		lSelectedCount = 0;

		mWorkingList.clear();
		mCurrentWorkType = lType;
		mChangeStatusCb = lscb;
		FileManagerSettings showHiddenPref = FileManagerSettings.SETTINGS_SHOW_HIDDEN;
		boolean showHiddenFiles = Preferences.getSharedPreferences().getBoolean(showHiddenPref.getId(),
				(Boolean) showHiddenPref.getDefaultValue());
		if (showHiddenFiles) {
			mWorkingList.addAll(getFileList(lType));
		} else {
			for (FileInfo m : getFileList(lType)) {
				if (!m.GetFileName().startsWith(".")) {
					mWorkingList.add(m);
				}
			}
		}
		sort();
	}

	public FileInfo[] GetSelectCurrentFileInfo() {
		// The array is sized from lSelectedCount and filled in working-list order, so that count
		// must equal the number of entries with mSelected set.
		FileInfo[] lTemp = new FileInfo[lSelectedCount];
		int i = 0;
		for (FileInfo m : mWorkingList) {
			if (m.mSelected) {
				lTemp[i++] = m;
			}
		}
		return lTemp;
	}

	public String[] GetSelectCurrentFileString() {
		// Same sizing rule as GetSelectCurrentFileInfo, with full paths in place of the entries.
		String[] lTemp = new String[lSelectedCount];
		int i = 0;
		for (FileInfo m : mWorkingList) {
			if (m.mSelected) {
				lTemp[i++] = m.GetFullPath();
			}
		}
		return lTemp;
	}

	public List<String> GetWorkListFileString() {
		List<String> lTemp = new ArrayList<String>();

		for (FileInfo m : mWorkingList) {
			lTemp.add(m.GetFullPath());
		}

		return lTemp;
	}

	/**
	 * Rescans one directory, and its subtree when IsIterative is set, on a background thread and
	 * merges the result into the category lists; if a scan is already running, nothing starts. It
	 * returns false in every case, so callers learn the outcome through scb, mChangeStatusCb and
	 * mMainViewCb, all of which are called on that thread.
	 */
	public boolean syncDir(final String path, final boolean IsIterative,
			final ChangeStatusCb scb) {
		if (!mIsScaning) {
			mIsScaning = true;
			Log.v("devlog", "syncDir:" + path);
			new Thread() {
				@Override
				public void run() {
					List<FileInfo> lstGetting = new ArrayList<FileInfo>();
					Log.v(TAG, "syncDir localPath:" + localPath);
					for (int i=0; i< mScanningTypeSize.length; i++) {
						mScanningTypeSize[i] = 0;
					}				
					GetFiles(localPath, localIsIterative, lstGetting, mScanningTypeSize);
					synchronized (FilelistManager.this) {
					List<FileInfo> lstdel;
					List<FileInfo> lstRec;

					// drop cached entries under the synced path and entries whose file is gone
					for (int i = CommonIdDef.CATEGORY_ITEM_ID_PICTURE; i < CommonIdDef.CATEGORY_ITEM_ID_MAX; i++) {
						lstdel = getFileList(i);
						lstRec = new ArrayList<FileInfo>();
						for (FileInfo m : lstdel) {
							String rpath = m.GetFullPath();
							File temp = new File(rpath);

							if (localIsIterative) {
								// In iterative mode an entry goes if its directory is the synced
								// path or lies under it, or if its file no longer exists. With
								// localPath /sdcard/DCIM, /sdcard/DCIM/Camera matches but
								// /sdcard/DCIMX does not, because a separator is appended; the
								// prefix test is case-sensitive, the equality test is not.
								if (m.GetFilePath().equalsIgnoreCase(localPath) || m.GetFilePath().startsWith(localPath + File.separator) || !temp.exists()){
									Log.v(TAG, "syncDir GetFullPath:" + m.GetFullPath());
									mTypeSize[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] -= m.GetFileSize();
									lstRec.add(m);
								}
							} else {
								// Non-iteratively, only direct children of the path and files that
								// no longer exist are dropped, since deeper entries were not
								// rescanned.
								if (m.GetFilePath().equalsIgnoreCase(localPath) ||!temp.exists()) {
									Log.v(TAG, "syncDir GetFullPath:" + m.GetFullPath());
									mTypeSize[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] -= m.GetFileSize();
									lstRec.add(m);
								}
								
							}
						}
						
						// Removal waits until the loop ends, because removing while iterating
						// lstdel would throw ConcurrentModificationException.
						for (FileInfo m : lstRec) {
							lstdel.remove(m);
						}
					}
					
						
					List<FileInfo> tempList;
					// The fresh results are appended and added to the committed totals, taking the
					// place of what was just removed.
					for (FileInfo m : lstGetting) {
						tempList = getFileList(m.mType);
						if (tempList != null) {
							mTypeSize[m.mType - CommonIdDef.CATEGORY_ITEM_ID_BASE] += m.GetFileSize();
							tempList.add(m);
							Log.v(TAG, "syncDir add:" + m.GetFullPath());
						}
						
					}
					}
					
					if (scb != null) {
						scb.FileListChanged(mCurrentWorkType);
					}

					// The database sync for this path runs after scb is told and before the other
					// two callbacks.
					FileSyncDb(localPath, lstGetting, true);

					if (mChangeStatusCb != null) {
						mChangeStatusCb.FileListChanged(mCurrentWorkType);
					}
					if (mMainViewCb != null) {
						mMainViewCb.FileListChanged(mCurrentWorkType);
					}

					mIsScaning = false;
					mForceStop = false;
				}

				// Fields of the thread object that copy the arguments; they are set when the
				// thread is constructed, before start, so run sees them.
				String localPath = path;
				boolean localIsIterative = IsIterative;

			}.start();
		}

		return false;
	}

	/**
	 * Packs each file into a MatrixCursor row laid out by QUERY_COLUMNS, filling columns 1, 2, 4,
	 * 5 and 6 and leaving the rest null. It hands the rows to FileListSQLiteOpenHelper.sync with
	 * the path (null from StartRun) and the IsIterative flag, and returns 0 in every case.
	 */
	public int FileSyncDb(String path, final List<FileInfo> lstInput,
			boolean IsIterative) {
		MatrixCursor syncFileList = new MatrixCursor(
				FileListSQLiteOpenHelper.QUERY_COLUMNS);
		try {
			for (FileInfo item : lstInput) {
				Object[] rowContent = new Object[FileListSQLiteOpenHelper.QUERY_COLUMNS.length];
				rowContent[1] = item
						.GetFilePath();
				rowContent[2] = item
						.GetFullPath();
				rowContent[4] = item
						.GetFileName();
				rowContent[5] = item
						.GetModifyTime();
				// The modification time goes into both column 5 and column 6.
				rowContent[6] = item
						.GetModifyTime();

				syncFileList.addRow(rowContent);
			}

			FileListSQLiteOpenHelper mSql = new FileListSQLiteOpenHelper(
					mActivity);
			mSql.sync(path, syncFileList, IsIterative);
		} finally {
			// The cursor is closed even if sync throws.
			syncFileList.close();
		}
		return 0;
	}

	public void ClearWorkingStatus() {
		// Leaves mMainViewCb in place; the next start* call sets a new work type and list.
		mChangeStatusCb = null;
		mCurrentWorkType = CommonIdDef.CATEGORY_ITEM_ID_PICTURE;
		mWorkingList.clear();
	}

}
