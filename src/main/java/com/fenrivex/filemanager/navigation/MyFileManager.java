/*
 * Keeps one process-wide file-browser state: the saved sort order and hidden-file flag, a
 * navigator over mounted storage volumes, and background delete, zero-overwrite delete, copy and
 * move jobs. Navigation calls go to a private helper, which forwards them to the current lister.
 * That lister is either a virtual root with one entry per mounted volume, or a per-volume lister
 * that walks folders under that volume and watches the open folder. Volume listers are rebuilt
 * from the storage service on start, on resume and on storage events. Jobs are refused while
 * another is marked working, and they report through a handler created at init, so onCreate needs
 * a looper thread.
 */
package com.fenrivex.filemanager.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.widget.Toast;

import com.fenrivex.filemanager.activities.GetContextActivity;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.navigation.Utils.FileBytesListener;
import com.fenrivex.filemanager.navigation.Utils.FileFT;
import com.fenrivex.filemanager.navigation.Utils.FileFTs;
import com.fenrivex.filemanager.providers.FolderInfoDBHelper;
import com.fenrivex.filemanager.ui.policy.IntentsActionPolicy;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.FileHelper;
import com.selrelio.filemanager.R;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyFileManager {

	private static final String TAG = "fm";
	private static final boolean DEFAULT_FILE_SHOW_HIDDEN = false;
	/**
	 * loadSaved parses the stored string with FileOrder.valueOf, so the default and every saved
	 * value must be the exact name of a FileOrder constant.
	 */
	private static final String DEFAULT_FILE_ORDER_STRING = FileOrder.name
			.toString();

	@SuppressWarnings("unused")
	private static final int MIN_SPACE = 5;
	/**
	 * Chunk size for crushFile: 256 * 1024 = 262144 bytes, the most written per call.
	 */
	private static final int LENGTH = 256 * 1024;
	/**
	 * Upper bound of the percent scale that CopyThread.onProgress clamps byte progress into.
	 */
	public static final int MAX_PROGRESS = 100;

	private static final String SAVE_KEY_SHOWHIDDEN = "ShowHidden";
	private static final String SAVE_KEY_FILEODER = "FileOrder";
	private static final String SAVE_KEY = "MyFileManager";

	/**
	 * Passed to listFiles when hidden files are off; it keeps only entries whose isHidden is
	 * false.
	 */
	private final FileFilter mHiddenFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			return !f.isHidden();
		}
	};

	/**
	 * Singleton set by onCreate and cleared by onTerminate; getFm returns null outside that
	 * window.
	 */
	private static MyFileManager fm;
	private Context mContext;
	private StorageHelper mSotrageHelper;
	private MyCache mMyCache;
	private Handler mHandler;
	private FileProgressListener mFileProgressListener;
	/**
	 * Set by cancelFileProcess and reset at the start of each job. Worker loops read it between
	 * files, the copy byte callback reads it per chunk, and crushFile reads it per write.
	 */
	private boolean mCancelFileProcess;
	private boolean mIsShowHiden;
	private FileOrder mOrder;
	/**
	 * True from the moment a job is accepted until its thread finishes or rejects its arguments; a
	 * do*Files call is refused while it is set.
	 */
	private boolean mIsWorking;
	/**
	 * Folder subtitles keyed by absolute path lowercased in the default locale, filled by
	 * initSubTitleTable and read by getFolderSubTitle.
	 */
	private HashMap<String, String> mSubTitleTable = new HashMap<String, String>();

	public static final MyFileManager getFm() {
		return fm;
	}

	public static void onCreate(Context context) {

		// Only the first call builds the instance; later calls, even with another context, are
		// ignored.
		if (fm == null)
			fm = new MyFileManager(context);

	}

	public static void onTerminate() {
		// Requires onCreate to have run, since fm is dereferenced before being cleared.
		fm.onDestroy();
		fm = null;
	}

	public final void toast(final String message) {
		// Posting to the handler lets worker threads call this; the toast is shown on the
		// handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}

		});

	}

	public final void toast(final int resId) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
			}

		});

	}

	public static final void log(String str) {
		Log.i(TAG, str);
	}

	public static final void log(String str, Throwable t) {
		Log.e(TAG, str, t);
	}

	public MyFileManager(Context context) {

		mContext = context;
		onInit();
	}

	/**
	 * The handler is created first because later steps may post to it; preferences load before the
	 * storage helper, whose constructor already queries volumes.
	 */
	private void onInit() {

		mHandler = new Handler();
		loadSaved();
		mSotrageHelper = new StorageHelper();
		mMyCache = new MyCache(mContext);

	}

	private void onDestroy() {

		// Stops every volume lister's observer and unregisters the storage listener before the
		// context is dropped.
		mSotrageHelper.onDestroy();
		mContext = null;
		destroySubTitleTable();
	}

	public void onPause() {

		mSotrageHelper.onPause();
	}

	public void onResume() {

		mSotrageHelper.onResume();
	}

	private void loadSaved() {

		SharedPreferences sp = mContext.getSharedPreferences(SAVE_KEY,
				Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the saved string is not a FileOrder constant
		// name.
		mOrder = FileOrder.valueOf(sp.getString(SAVE_KEY_FILEODER,
				DEFAULT_FILE_ORDER_STRING));
		mIsShowHiden = sp.getBoolean(SAVE_KEY_SHOWHIDDEN,
				DEFAULT_FILE_SHOW_HIDDEN);
	}

	public FileOrder getOrder() {

		return mOrder;
	}

	public void saveOrder(FileOrder order) {

		// Writes only on a real change; commit is synchronous. The current lister then re-sorts
		// its cached array, or, for the root list, just notifies.
		if (order != mOrder) {
			mOrder = order;
			SharedPreferences sp = mContext.getSharedPreferences(SAVE_KEY,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SAVE_KEY_FILEODER, mOrder.toString());
			editor.commit();
			mSotrageHelper.reOrderCurrentDirFiles();
		}

	}

	public boolean isShowHidden() {
		return mIsShowHiden;
	}

	public void saveShowHidden(boolean showHidden) {

		// Unlike a sort change, this needs a full re-read, because the filter changes which
		// entries are listed, not only their order.
		if (showHidden != mIsShowHiden) {

			mIsShowHiden = showHidden;
			SharedPreferences sp = mContext.getSharedPreferences(SAVE_KEY,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SAVE_KEY_SHOWHIDDEN, mIsShowHiden);
			editor.commit();
			mSotrageHelper.readCurrentDirFiles();

		}

	}

	public void setFileChangeListener(FileChangeListener listener) {

		mSotrageHelper.setListener(listener);
	}

	public File getCurrentDir() {

		return mSotrageHelper.getCurrentDir();
	}

	public File[] getFiles() {
		// For a volume lister this is the cached array, null until its first read. The root list
		// builds a fresh array on each call.
		return mSotrageHelper.getCurrentDirFiles();

	}

	/**
	 * go up folders
	 */
	public boolean goUpFolder() {

		// The root list returns false. A volume lister returns true both when it moves to a parent
		// folder and when it leaves its volume root for the root list.
		return mSotrageHelper.goUpFolder();
	}

	public boolean mkDir(String name) {
		return mSotrageHelper.mkDir(name);
	}

	public void goRootFolder() {
		// Goes through setCurrentDir, so the previous lister's observer is stopped.
		mSotrageHelper.goRootFolder();
	}

	public String getRootName() {
		return mSotrageHelper.getRootName();
	}

	public String getRootPath() {
		return mSotrageHelper.getRootPath();
	}

	public boolean openFolder(File folder) {
		return mSotrageHelper.openFolder(folder);
	}

	public boolean isCurrentRoot() {
		return mSotrageHelper.isCurrentRoot();
	}

	/**
	 * The single UI callback, fired when the current lister's listing has changed and should be
	 * fetched again.
	 */
	public interface FileChangeListener {
		void onChanged();
	}

	/**
	 * Contract shared by the root list, the per-volume listers and the forwarding helper.
	 */
	public interface IFileOperation {
		File getCurrentDir();

		boolean goUpFolder();

		boolean openFolder(File file);

		String getRootName();

		String getRootPath();

		void reOrderCurrentDirFiles();

		void readCurrentDirFiles();

		boolean mkDir(String name);

		void onPause();

		void onResume();

		File[] getCurrentDirFiles();
	}

	/**
	 * Lets a lister report its own change; the helper forwards it only when that lister is
	 * current.
	 */
	public interface MyFileListerListener {

		void onChanged(IFileOperation fl);

	}

	/**
	 * Owns the current lister, the list of volume listers and the reflected volume calls; every
	 * navigation call is forwarded to mCurrent.
	 */
	private class StorageHelper implements MyFileListerListener,
			IFileOperation {

		/**
		 * Never null after construction, because the constructor sets the root list and
		 * setCurrentDir ignores null.
		 */
		private IFileOperation mCurrent;
		private FileChangeListener mFileChangeListener;
		private final RootFileLister mRootFileLister;
		/**
		 * One lister per mounted volume whose path is a directory, kept sorted by root path in
		 * descending order; the root list builds its entries in this order.
		 */
		private LinkedList<MyFileLister> mFileListers;
		private StorageManager mStorageManager;
		/**
		 * StorageManager methods looked up by reflection in onStart. Those not found stay null,
		 * and each later invoke that fails is caught and logged.
		 */
		private Method mVolumeListMethod;
		private Method mVolumeStateMethod;
		private Method mVolumeRegisterListener;
		private Method mVolumeUnRegisterListener;

		public boolean isCurrentRoot() {
			return mCurrent == mRootFileLister;
		}

		public StorageHelper() {
			mRootFileLister = new RootFileLister();
			// The root list is made current before mFileListers exists; its onResume only reaches
			// onChanged, which touches no list.
			setCurrentDir(mRootFileLister);
			mFileListers = new LinkedList<MyFileLister>();
			onStart();

		}

		@Override
		public void onChanged(IFileOperation fl) {
			// Events from listers that are not current are dropped, so a background lister's
			// refresh does not redraw the UI.
			if (fl == mCurrent) {
				if (mFileChangeListener != null)
					mFileChangeListener.onChanged();
			}

		}

		public void setListener(FileChangeListener listener) {

			mFileChangeListener = listener;
		}

		/**
		 * files
		 */

		@Override
		public File[] getCurrentDirFiles() {

			return mCurrent.getCurrentDirFiles();
		}

		@Override
		public File getCurrentDir() {

			return mCurrent.getCurrentDir();
		}

		@Override
		public boolean goUpFolder() {
			return mCurrent.goUpFolder();
		}

		@Override
		public boolean openFolder(File file) {
			return mCurrent.openFolder(file);
		}

		@Override
		public void reOrderCurrentDirFiles() {

			mCurrent.reOrderCurrentDirFiles();

		}

		@Override
		public void readCurrentDirFiles() {

			mCurrent.readCurrentDirFiles();
		}

		@Override
		public boolean mkDir(String name) {
			return mCurrent.mkDir(name);
		}

		/**
		 * view operate
		 */

		public void goRootFolder() {

			setCurrentDir(mRootFileLister);
		}

		@Override
		public String getRootName() {
			return mCurrent.getRootName();
		}

		@Override
		public String getRootPath() {
			return mCurrent.getRootPath();
		}

		/**
		 * APIs
		 */

		public void setCurrentDir(IFileOperation fl) {

			// Pauses the old lister, then resumes the new one; resuming a volume lister starts its
			// observer and re-reads its folder. Passing the current lister again pauses and
			// resumes it.
			if (fl != null) {
				if (mCurrent != null) {
					mCurrent.onPause();
				}
				mCurrent = fl;
				mCurrent.onResume();
			}

		}

		/**
		 * About volume
		 */

		public void onStart() {

			// getMethod throws on the first missing name, leaving that method and all later ones
			// null; onUpdate then runs only if all four were found.
			try {
				mStorageManager = (StorageManager) mContext
						.getSystemService(Context.STORAGE_SERVICE);
				mVolumeListMethod = mStorageManager.getClass().getMethod(
						"getVolumeList");
				mVolumeStateMethod = mStorageManager.getClass().getMethod(
						"getVolumeState", String.class);
				mVolumeRegisterListener = mStorageManager.getClass().getMethod(
						"registerListener", StorageEventListener.class);
				mVolumeUnRegisterListener = mStorageManager
						.getClass()
						.getMethod("unregisterListener",
								StorageEventListener.class);

				onUpdate();

			} catch (Exception e) {
				log("fail in get volume ", e);
			}

		}

		public void onDestroy() {
			// Each volume lister's observer is stopped and its listener detached before the
			// storage listener is removed.
			for (MyFileLister fl : mFileListers) {
				fl.onDestroy();
			}
			try {

				mVolumeUnRegisterListener.invoke(mStorageManager,
						mStorageEventListener);

			} catch (Exception e) {
				log("fail in onDestroy ", e);
			}

		}

		public void onPause() {
			// While paused, storage events are not received; onResume re-registers and rescans, so
			// volume changes made during the pause are picked up.
			try {

				mVolumeUnRegisterListener.invoke(mStorageManager,
						mStorageEventListener);

			} catch (Exception e) {
				log("fail in onPause ", e);
			}

		}

		public void onResume() {
			try {

				mVolumeRegisterListener.invoke(mStorageManager,
						mStorageEventListener);
				onUpdate();
			} catch (Exception e) {
				log("fail in onResume ", e);
			}

		}

		@SuppressLint("NewApi")
		private void onUpdate() {

			// For each volume it skips paths that are not directories, then finds a lister
			// matching both label id and path. Mounted with no lister: a new one is added, still
			// paused and unread. Unmounted with a lister: that lister is destroyed, and the root
			// list becomes current first if it was current.
			try {

				StorageVolume[] sv = (StorageVolume[]) mVolumeListMethod
						.invoke(mStorageManager);

				for (StorageVolume s : sv) {

					String path = s.getPath();
					String state = (String) mVolumeStateMethod.invoke(
							mStorageManager, path);
					boolean isMounted = Environment.MEDIA_MOUNTED.equals(state);
					// Label resource chosen by kind: primary gives local storage, then removable
					// gives USB storage, and anything else gives external storage.
					int id = s.isPrimary() ? R.string.ali_localstorage : s.isRemovable() ? R.string.usb_storage : R.string.external_storage;

					log("path: " + s.getPath() + ", id "
							+ s.getDescription(mContext) + ", remove "
							+ s.isRemovable() + ", state " + state);

					if (!new File(path).isDirectory()) {
						log("got failed path: " + path + " is not a directory");
						continue;
					}

					MyFileLister fl = hasSameFileLister(path, id);
					if (fl != null && !isMounted) {
						// need to remove
						if (mCurrent == fl) {
							setCurrentDir(mRootFileLister);
						}
						fl.onDestroy();
						mFileListers.remove(fl);
					} else if (fl == null && isMounted) {
						// need to add

						MyFileLister l = new MyFileLister(path);
						l.id = id;
						mFileListers.add(l);
						l.setListener(this);
					}

				}

				// Descending path order, so for example "/storage/sdcard1" sorts before
				// "/storage/sdcard0".
				Collections.sort(mFileListers, new Comparator<MyFileLister>() {

					@Override
					public int compare(MyFileLister lhs, MyFileLister rhs) {
						return rhs.getRootPath().compareTo(lhs.getRootPath());
					}

				});

				// Refreshes the UI for whatever is current after the volume set changed.
				onChanged(mCurrent);

			} catch (Exception e) {
				log("fail in onUpdate ", e);
			}

		}

		/**
		 * Returns the lister whose id and path both match. While scanning, it destroys and removes
		 * any lister matching only one of the two, and it stops at the first full match, so
		 * entries after that match are not checked.
		 */
		private MyFileLister hasSameFileLister(String path, int id) {
			Iterator<MyFileLister> iterator = mFileListers.iterator();
			while (iterator.hasNext()) {
				MyFileLister fl = iterator.next();
				if (fl.id == id && fl.mRootPath.equals(path)) {
					return fl;
				} else if (fl.id == id || fl.mRootPath.equals(path)) {
					// only one of id and path matches: drop this stale lister
					if (mCurrent == fl) {
						setCurrentDir(mRootFileLister);
					}
					fl.onDestroy();
					// iterator.remove avoids the ConcurrentModificationException that removing
					// through the list would raise mid-iteration.
					iterator.remove();
				}
			}
			return null;
		}

		/**
		 * Both callbacks ignore their arguments and rescan every volume.
		 */
		private StorageEventListener mStorageEventListener = new StorageEventListener() {

			@Override
			public void onUsbMassStorageConnectionChanged(boolean connected) {

				onUpdate();
			}

			@Override
			public void onStorageStateChanged(String path, String oldState,
					String newState) {

				onUpdate();
			}

		};

		/**
		 * Virtual top level whose entries are the mounted volumes. It cannot go up or create
		 * folders, keeps no cached listing, and its current folder is a placeholder at the
		 * separator path.
		 */
		private class RootFileLister implements IFileOperation {

			private final File TOP_PATH;

			public RootFileLister() {
				TOP_PATH = new MyRootFolder();
			}

			@Override
			public File[] getCurrentDirFiles() {

				// Builds one entry per volume lister, in list order.
				int num = mFileListers.size();
				File[] files = new File[num];
				for (int i = 0; i < num; i++) {
					files[i] = new MyRootFile(mFileListers.get(i));
				}

				// With more than one volume, and the first lister still at its own root, the
				// descending path order is returned as is. In every other case, the entries go
				// through reorderFiles.
				if (num > 1) {
					MyFileLister m = mFileListers.get(0);
					if (m.mRootPath.equals(m.currentDir.getAbsolutePath())) {
						return files;
					}
				}

				files = reorderFiles(files);

				return files;
			}

			@Override
			public File getCurrentDir() {

				return TOP_PATH;
			}

			@Override
			public boolean goUpFolder() {

				return false;
			}

			@Override
			public boolean openFolder(File file) {

				Log.d("fm", "RootFileLister openFolder");
				
				// Only volume entries open. The matching live lister is reset to its root, which
				// reads once while not current. It is then made current, and its resume reads
				// again and reaches the UI. Last, subtitles are loaded for its top-level folders.
				// The method returns false in every case.
				if (file instanceof MyRootFile) {
					MyFileLister fl = ((MyRootFile) file).getFl();
					if (fl != null) {
						fl.resetCurrentDir();
						StorageHelper.this.setCurrentDir(fl);
						initSubTitleTable(fl.getRootPath(), fl.getCurrentDirFiles());

					}
				}else{
					
					Log.d("fm", "RootFileLister openFolder====33");
				}
				return false;
			}

			@Override
			public void reOrderCurrentDirFiles() {

				// Nothing is cached here, so a notify is enough for the UI to fetch a freshly
				// built list.
				StorageHelper.this.onChanged(this);

			}

			@Override
			public void readCurrentDirFiles() {

				StorageHelper.this.onChanged(this);

			}

			@Override
			public boolean mkDir(String name) {

				return false;
			}

			@Override
			public void onResume() {

				StorageHelper.this.onChanged(this);

			}

			@Override
			public void onPause() {
				
			}

			@Override
			public String getRootName() {

				return "";
			}

			@Override
			public String getRootPath() {

				return File.separator;
			}

			/**
			 * A File at a volume's root path whose display name is the volume's label string. It
			 * captures the lister's id when built and reports no read, write or execute
			 * permission.
			 */
			private class MyRootFile extends File {

				private static final long serialVersionUID = 1222343;
				public int id;

				public MyRootFile(MyFileLister fl) {
					super(fl.mRootPath);
					id = fl.id;

				}

				@Override
				public boolean canExecute() {
					return false;
				}

				@Override
				public boolean canRead() {

					return false;
				}

				@Override
				public boolean canWrite() {
					return false;
				}

				@Override
				public String getName() {

					// Returns "" when the resource lookup throws, for example for a lister whose
					// id is still -1.
					String s = "";
					try {
						s = mContext.getResources().getString(id);
					} catch (Exception e) {
					}
					return s;
				}

				public MyFileLister getFl() {

					// Finds the live lister again by id and path; null if that volume's lister was
					// removed after this entry was built.
					for (MyFileLister fl : mFileListers) {
						if (fl.id == id && fl.mRootPath.equals(this.getAbsolutePath())) {
							return fl;
						}
					}
					return null;
				}
			}

			/**
			 * Placeholder for the root list's current folder; its canWrite returning false makes
			 * copy and move jobs started from the root list stop at their argument check.
			 */
			private class MyRootFolder extends File {

				private static final long serialVersionUID = 134544233;

				public MyRootFolder() {
					super(File.separator);
				}

				@Override
				public boolean canExecute() {
					return false;
				}

				@Override
				public boolean canRead() {

					return false;
				}

				@Override
				public boolean canWrite() {
					return false;
				}

			}

		}

		/**
		 * Lister confined to one volume root. It caches the sorted listing of its current folder
		 * and re-reads it when a FileObserver on that folder reports a change.
		 */
		private class MyFileLister implements IFileOperation {
			private final String mRootPath;
			private File currentDir;
			private File[] currentDirFiles;
			private MyFileListerListener mFileChangeListener;
			private FileObserver mFileObserver;
			/**
			 * Starts true; decides whether an observer created on a folder change starts watching
			 * at once or waits for onResume.
			 */
			private boolean isPaused;
			/**
			 * Label string resource id; -1 until onUpdate assigns it after construction.
			 */
			public int id;
			/**
			 * Only creations, deletions and moves, including of the watched folder itself, trigger
			 * a re-read; content writes and attribute changes do not.
			 */
			private static final int FILEOBSERVE_EVENT = FileObserver.MOVED_FROM
					| FileObserver.MOVED_TO | FileObserver.CREATE
					| FileObserver.DELETE | FileObserver.DELETE_SELF
					| FileObserver.MOVE_SELF;

			public MyFileLister(String rootPath) {
				mRootPath = rootPath;
				currentDir = new File(rootPath);
				id = -1;

				// goRootFolder here switches the helper's current lister to the root list; this
				// lister itself stays at the given path.
				if (!currentDir.isDirectory()) {
					log("got path is not dirctory, path: " + rootPath);
					goRootFolder();
				}
				// New listers start paused, with no observer and no listing, until resumed.
				isPaused = true;

			}

			public void resetCurrentDir() {

				currentDir = new File(mRootPath);
				onCurrentDirChanged();
				readCurrentDirFiles();
			}

			public void onDestroy() {

				// Detaching the listener as well means a re-read already posted by the observer
				// still runs but notifies nobody.
				if (mFileObserver != null) {
					mFileObserver.stopWatching();
					mFileObserver = null;
				}

				mFileChangeListener = null;

			}

			@Override
			public void onResume() {

				isPaused = false;
				// The observer is created lazily on the first resume and reused on later ones.
				if (mFileObserver == null) {
					newFileObserver();
				}
				mFileObserver.startWatching();
				readCurrentDirFiles();

			}

			@Override
			public void onPause() {
				isPaused = true;
				if (mFileObserver != null) {
					// Stops events but keeps the observer, so onResume can restart it on the same
					// folder.
					mFileObserver.stopWatching();
				}
			}

			/**
			 * files
			 */
			@Override
			public File[] getCurrentDirFiles() {
				return currentDirFiles;
			}

			@Override
			public File getCurrentDir() {
				return currentDir;
			}

			@Override
			public String getRootPath() {
				return mRootPath;
			}

			@Override
			public boolean goUpFolder() {

				// Plain string comparison, so the root path must be in the same absolute form the
				// volume reported. For root "/storage/sdcard0" and current
				// "/storage/sdcard0/DCIM", it moves to the root; from the root itself it leaves
				// for the root list.
				if (!mRootPath.equals(currentDir.getAbsolutePath())) {
					File f = currentDir.getParentFile();
					if (f != null) {
						currentDir = f;
					} else {
						currentDir = new File(mRootPath);
					}
					onCurrentDirChanged();
					readCurrentDirFiles();
				} else {
					onPause();
					// Assigns mCurrent directly instead of using setCurrentDir, so the root list's
					// onResume is skipped and onChanged is called explicitly.
					mCurrent = mRootFileLister;
					onChanged(mCurrent);
				}
				return true;
			}

			@Override
			public boolean openFolder(File file) {

				Log.d("fm", "MyFileLister openFolder");
				
				boolean result = false;
				// A non-directory leaves everything unchanged and returns false. A folder outside
				// this volume sends the helper to the root list and also returns false.
				if (!file.isDirectory()) {
					log("openFolder not folder: " + file.getAbsolutePath());
				} else if (!file.getAbsolutePath().startsWith(mRootPath)) {
					log("openFolder got root: " + mRootPath + ", file: "
							+ file.getAbsolutePath());
					goRootFolder();
				} else {

					currentDir = file;
					onCurrentDirChanged();
					readCurrentDirFiles();
					result = true;
				}

				return result;

			}

			@Override
			public void reOrderCurrentDirFiles() {

				// Re-sorts the cached array in place without touching the disk, then notifies.
				currentDirFiles = reorderFiles(currentDirFiles);
				notifyFileChanged();
			}

			/**
			 * view operate
			 */
			@Override
			public String getRootName() {

				// Returns "" when the lookup throws, such as for id -1.
				String id_name = "";
				try {
					id_name = mContext.getResources().getString(id);
				} catch (Exception e) {
				}
				return id_name;
			}

			public void setListener(MyFileListerListener listener) {

				mFileChangeListener = listener;
			}

			private void notifyFileChanged() {

				// The listener is the helper, which passes the event to the UI only if this lister
				// is current.
				if (mFileChangeListener != null) {
					mFileChangeListener.onChanged(this);
				}
			}


			/*
			 * make a new folder.
			 */

			@Override
			public boolean mkDir(String name) {

				// An existing directory with this name gives the exists toast and false. Otherwise
				// mkdir is tried once; on failure, the toast depends on whether the parent reports
				// any free space. The listing is not re-read here; that relies on the observer's
				// CREATE event.
				File newDir = new File(currentDir.getAbsolutePath()
						+ File.separator + name);

				boolean ret;
				if ((!newDir.exists()) || (!newDir.isDirectory())) {
					ret = new File(currentDir.getAbsolutePath()
							+ File.separator + name).mkdir();

					if (!ret) {

						File parentDir = new File(currentDir.getAbsolutePath());
						if (parentDir.getFreeSpace() > 0) {

							toast(R.string.ali_dirNameEmtpy);

						} else {
							// Not enough space
							toast(R.string.ali_NotEnoughSpace);
						}

					}
				} else {
					// The folder has existed
					ret = false;
					toast(R.string.ali_dirIsExist);
				}

				return ret;
			}

			private void newFileObserver() {
				// The old observer is stopped first, so at most one observer per lister watches.
				if (mFileObserver != null) {
					mFileObserver.stopWatching();
					mFileObserver = null;
				}

				// The observer is built with the default mask and filtered in onEvent; events
				// arrive on the observer's own thread, so the re-read is posted to the handler.
				mFileObserver = new FileObserver(currentDir.getAbsolutePath()) {

					@Override
					public void onEvent(int event, String path) {
						if ((event & FILEOBSERVE_EVENT) != 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									readCurrentDirFiles();
								}
							});
						}
					}
				};
			}

			private void onCurrentDirChanged() {

				/**
				 * newFileObserver
				 */
				newFileObserver();
				// When paused, the new observer stays idle until onResume starts it.
				if (!isPaused)
					mFileObserver.startWatching();
			}

			@Override
			public void readCurrentDirFiles() {

				/**
				 * the path is deleted
				 */

				if (!currentDir.isDirectory() && !mRootPath.equals(currentDir.getAbsolutePath())) {
					resetCurrentDir();
					return;
				}

				File[] files;

				if (!mIsShowHiden)
					files = currentDir.listFiles(mHiddenFilter);
				else
					files = currentDir.listFiles();

				// listFiles returns null for unreadable or missing folders; an empty array keeps
				// the sort and the UI off null.
				if (files == null) {
					files = new File[0];
				}

				files = reorderFiles(files);
				currentDirFiles = files;

				notifyFileChanged();
			}

		}
	}

	private File[] reorderFiles(File[] files) {

		// The sort mode is read from CommonFunc's saved setting on every call, not from mOrder.
		final int sortmode = CommonFunc.fileOrder2Index(CommonFunc.loadSaved(mContext));
		List<File> mWorkingList = new ArrayList<File>();
		for (File m : files) {
			mWorkingList.add(m);
		}
		Collections.sort(mWorkingList, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {

				boolean isLhsDirectory = lhs.isDirectory();
				boolean isRhsDirectory = rhs.isDirectory();
				// Directories come before files; within each group, FileHelper.doCompare orders by
				// the mode. For example, [b.txt, dirA, a.txt] puts dirA first, then the two files
				// in mode order.
				return (!isLhsDirectory && !isRhsDirectory) ? FileHelper
						.doCompare(lhs, rhs, sortmode)
						: (isLhsDirectory && isRhsDirectory) ? FileHelper
								.doCompare(lhs, rhs, sortmode)
								: (isLhsDirectory) ? -1 : 1;
			}

		});

		final int len = files.length;
		for (int count = 0; count < len; count++) {
			// Writes the sorted order back into the caller's array, so the returned array is the
			// same object, sorted in place.
			files[count] = mWorkingList.get(count);
		}

		mWorkingList.clear();

		return files;
	}

	public interface FileListener {
		void onFile(File file);
	}

	/**
	 * The constant names are what the preferences store, so renaming one breaks loading of an
	 * already saved value.
	 */
	public static enum FileOrder {
		name, size, date, type
	}

	public boolean onFileClicked(Context c, File file) {
		if (file == null)
			return false;
		// Directories open in the current lister and return true. Every other path returns false
		// after either returning the file to the calling activity or opening it.
		if (file.isDirectory()) {
			Log.d("fm", "onFileClicked(Context c, File file)");
			mSotrageHelper.openFolder(file);
			return true;
		} else if (c instanceof GetContextActivity) {
			Intent mIntent = new Intent();
			// When the file is picked for another activity, its file URI is returned with
			// Activity.RESULT_OK.
			mIntent.setData(Uri.fromFile(file));
			((GetContextActivity) c).setResult(Activity.RESULT_OK, mIntent);
			((GetContextActivity) c).finish();
		} else {
			// A plain file outside pick mode is wrapped as a file-system object and handed to the
			// intent policy to open.
			IntentsActionPolicy.openFileSystemObject(c, FileHelper
					.createFileSystemObject(file), false, null, null);
		}
		return false;
	}

	/**
	 * Tells the listener that the running operation has ended, finished or cancelled.
	 */
	private final Runnable mDone = new Runnable() {
		@Override
		public void run() {
			// Posted by a worker when it ends after a cancel or after its loop; exits on invalid
			// arguments only clear the working flag and do not post it.
			if (mFileProgressListener != null) {
				mFileProgressListener.onProgressDone();
			}
		}
	};

	public void cancelFileProcess() {
		synchronized (this) {
			// Only requests a stop: workers check it after each file, copy checks it per chunk,
			// and crushFile checks it per write.
			mCancelFileProcess = true;
		}
	}

	public boolean doDeleteFiles(LinkedList<File> selectedFiles,
			FileProgressListener listener) {

		boolean isOK = false;
		synchronized (this) {
			// Refused while a job is marked working; an empty or null selection is also refused.
			if (mIsWorking)
				return isOK;
		}

		if (selectedFiles == null || selectedFiles.size() == 0)
			return isOK;

		synchronized (this) {
			mIsWorking = true;
			mFileProgressListener = listener;
			mCancelFileProcess = false;
			// DeleteThread's constructor walks the selection to count files, so that walk runs on
			// the calling thread while holding the lock.
			new DeleteThread(selectedFiles).start();
		}
		log("begin delete");
		return true;
	}

	public boolean doCrushDeleteFiles(LinkedList<File> selectedFiles,
			FileProgressListener listener) {
		boolean isOK = false;
		synchronized (this) {
			if (mIsWorking)
				return isOK;
		}

		if (selectedFiles == null || selectedFiles.size() == 0)
			return isOK;

		synchronized (this) {
			mIsWorking = true;
			mFileProgressListener = listener;
			mCancelFileProcess = false;
			new CrushDeleteThread(selectedFiles).start();
		}
		log("begin crush delete");
		return true;
	}

	public boolean doCopyFiles(LinkedList<File> selectedFiles,
			FileProgressListener listener) {
		boolean isOK = false;
		synchronized (this) {
			if (mIsWorking)
				return isOK;
		}

		if (selectedFiles == null || selectedFiles.size() == 0)
			return isOK;

		synchronized (this) {
			mIsWorking = true;
			mFileProgressListener = listener;
			mCancelFileProcess = false;
			// The destination is fixed to the current folder at call time, so navigating during
			// the copy does not move the target. From the root list, the placeholder folder fails
			// the writability check.
			new CopyThread(selectedFiles, mSotrageHelper.getCurrentDir())
					.start();
		}
		log("begin copy");

		return true;

	}

	public boolean doCutFiles(LinkedList<File> selectedFiles,
			FileProgressListener listener) {

		boolean isOK = false;
		synchronized (this) {
			if (mIsWorking)
				return isOK;
		}

		if (selectedFiles == null || selectedFiles.size() == 0)
			return isOK;

		synchronized (this) {
			mIsWorking = true;
			mFileProgressListener = listener;
			mCancelFileProcess = false;
			// Same guard and destination snapshot as copy, with the move thread.
			new CutThread(selectedFiles, mSotrageHelper.getCurrentDir()).start();
		}
		log("begin copy");

		return true;

	}

	/**
	 * Every call is made on the handler thread. The bytes overload serves single-file copies, and
	 * the count overload serves multi-file copies and deletions.
	 */
	public static interface FileProgressListener {

		void onPreProgressStart(SelectMode mode);

		void onProgress(File currentProcessFile, long processBytes,
				long totalBytes);

		void onProgress(File currentProcessFile, int currentCopyedFileCount,
				int totalCopyFileCount);

		void onProgressDone();

	}

	private class DeleteThread extends Thread {

		protected LinkedList<File> mSelectedFiles;
		private int mProgress;
		private int mTotal;
		private File mCurrentProcessFile;

		public DeleteThread(LinkedList<File> files) {
			mSelectedFiles = files;

			long num = 0;
			// listDirFileNum is given the running count and returns the new one; the long total is
			// narrowed to int.
			for (File m : files) {
				num = CommonFunc.listDirFileNum(m, num);
			}

			mTotal = (int) num;
			mProgress = 0;
		}

		/**
		 * Overridden by subclasses so onPreProgressStart can tell the job type.
		 */
		protected SelectMode getSelectMode() {
			return SelectMode.delete;
		}

		private void onPreProgress() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mFileProgressListener != null) {
						mFileProgressListener
								.onPreProgressStart(getSelectMode());
						// Sends an initial progress of 0 out of the total, using the first
						// selected file.
						if (mSelectedFiles.size() > 0)
							mFileProgressListener.onProgress(mSelectedFiles
									.get(0), mProgress, mTotal);
					}
				}

			});
		}

		protected boolean processFile(File file) {
			log("delete " + file.getAbsolutePath());
			// Plain delete; run ignores the result.
			return file.delete();
		}

		private Runnable mNotify = new Runnable() {
			@Override
			public void run() {
				// Reads the fields when it runs, so it reports the latest file and count, not the
				// ones at posting time.
				if (mFileProgressListener != null) {
					mFileProgressListener.onProgress(mCurrentProcessFile,
							mProgress, mTotal);
				}
			}

		};

		private void postProgress(File f, int p) {

			mCurrentProcessFile = f;
			mProgress = p;
			// Removing the pending callback before posting collapses bursts of updates into one.
			mHandler.removeCallbacks(mNotify);
			mHandler.post(mNotify);

		}

		@Override
		public void run() {

			synchronized (MyFileManager.this) {

				if (mSelectedFiles == null || mSelectedFiles.size() == 0) {
					log("DeleteThread param fail");
					mIsWorking = false;
					return;
				}

				if (mCancelFileProcess) {

					log("DeleteThread cancel before run");
					mIsWorking = false;
					mHandler.post(mDone);
					return;
				}
			}

			// Replaces the selection with the full list that Utils builds; files are processed in
			// that list's order.
			mSelectedFiles = Utils.listAllDeleteFiles(mSelectedFiles);

			int p = 0;
			int total = mSelectedFiles.size();
			onPreProgress();

			// One start/end media batch brackets the whole loop, and each file is passed to
			// DeleteMediaFile just before removal.
			CommonFunc.StartDeleteMediaFile();
			for (File f : mSelectedFiles) {

				mProgress++;
				postProgress(f, mProgress);
				CommonFunc.DeleteMediaFile(f);
				processFile(f);
				p++;
				// Cancel is checked only after a file is processed, so the file in progress is
				// still handled.
				if (mCancelFileProcess) {
					log("got cancel");
					break;
				}

			}

			CommonFunc.EndDeleteMediaFile(mContext, false);
			// The working flag is cleared and done posted under the same lock that do*Files
			// checks.
			synchronized (MyFileManager.this) {

				mIsWorking = false;
				mHandler.post(mDone);

			}

		}

	}

	/**
	 * Zero-overwrite variant: regular files are overwritten and removed by crushFile, and
	 * directories are deleted directly.
	 */
	private class CrushDeleteThread extends DeleteThread {

		public CrushDeleteThread(LinkedList<File> files) {
			super(files);
		}

		@Override
		protected boolean processFile(File file) {

			log("crush " + file.getAbsolutePath());

			// Each file gets its own start/end media batch, nested inside the batch opened by run.
			// Returns true whatever happens.
			CommonFunc.StartDeleteMediaFile();

			if (!file.isDirectory()) {
				crushFile(file);
				CommonFunc.DeleteMediaFile(file);
			} else {
				file.delete();
			}

			CommonFunc.EndDeleteMediaFile(mContext, false);

			return true;
		}

		@Override
		protected SelectMode getSelectMode() {
			return SelectMode.crush_delete;
		}

	}

	/**
	 * Implements FileBytesListener so the copier reports each chunk through onProgress(long), and
	 * can be stopped when that returns false.
	 */
	private class CopyThread extends Thread implements FileBytesListener {

		protected File toFolder;
		protected LinkedList<File> mSelectedFiles;
		private long mProcessedBytes;
		private long mTotalBytes;
		private int mProgress;
		private File mCurrentProcessFile;
		private int mCurrentCopyedFileCount;
		private int mTotalCopyFileCount;

		public CopyThread(LinkedList<File> from, File to) {
			mSelectedFiles = from;
			toFolder = to;
		}

		protected SelectMode getSelectMode() {
			return SelectMode.copy;
		}

		private void onPreProgress() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mFileProgressListener != null) {
						mFileProgressListener
								.onPreProgressStart(getSelectMode());
						Log.d("hans", "mTotalCopyFileCount --"
								+ mTotalCopyFileCount);
						// A single-file job reports bytes; larger jobs report copied and total
						// file counts.
						if (mTotalCopyFileCount == 1)
							mFileProgressListener.onProgress(
									mCurrentProcessFile, mProcessedBytes,
									mTotalBytes);
						else
							mFileProgressListener.onProgress(
									mCurrentProcessFile,
									mCurrentCopyedFileCount, mTotalCopyFileCount);
					}
				}

			});
		}

		protected boolean processFile(FileFT ft) {

			// Any copy failure is shown as the not-enough-space toast, and returning false ends
			// the whole loop.
			if (!Utils.copyListedFile(ft.file, ft.to, this)) {
				log("fail in copy " + ft.file.getAbsolutePath() + ", to "
						+ ft.to.getAbsolutePath());
				toast(R.string.ali_NotEnoughSpace);
				return false;
			}
			return true;
		}

		private Runnable mNotify = new Runnable() {
			@Override
			public void run() {
				if (mFileProgressListener != null) {
					Log.d("hans", "mTotalCopyFileCount -1-"
							+ mTotalCopyFileCount);
					if (mTotalCopyFileCount == 1)
						mFileProgressListener.onProgress(mCurrentProcessFile,
								mProcessedBytes, mTotalBytes);
					else
						mFileProgressListener.onProgress(mCurrentProcessFile,
								mCurrentCopyedFileCount, mTotalCopyFileCount);
				}

			}

		};

		private void postProgress(File f, int progress) {
			mCurrentProcessFile = f;
			mProgress = progress;
			mHandler.removeCallbacks(mNotify);
			mHandler.post(mNotify);

		}

		@Override
		public boolean onProgress(long len) {

			// Chunks reported before the first file is set are ignored and do not count.
			if (mCurrentProcessFile == null)
				return true;
			boolean isOk = true;

			mProcessedBytes += len;
			// Percent of all bytes in the job, clamped to 0..100; for example, 3 MB done of 12 MB
			// gives 25. A post is made only when the percent changes.
			int progress = (int) (MAX_PROGRESS * mProcessedBytes / mTotalBytes);
			if (progress < 0)
				progress = 0;
			else if (progress > MAX_PROGRESS)
				progress = MAX_PROGRESS;

			if (mProgress != progress) {
				mProgress = progress;
				postProgress(mCurrentProcessFile, mProgress);
			}

			// Returning false on cancel asks the copier to stop mid-file.
			if (mCancelFileProcess)
				isOk = false;

			return isOk;

		}

		@Override
		public void run() {

			synchronized (MyFileManager.this) {
				// Missing files or a destination that is absent, not a folder or not writable
				// clears the working flag and exits without a done callback.
				if (mSelectedFiles == null || mSelectedFiles.size() == 0
						|| toFolder == null || !toFolder.isDirectory()
						|| !toFolder.canWrite()) {
					mIsWorking = false;
					log("CopyThread param fail");
					return;
				}
				if (mCancelFileProcess) {
					log("CopyThread got cancel before run");
					mIsWorking = false;
					mHandler.post(mDone);
					return;
				}
			}

			// Pairs each source file with its destination and sums the total length used for byte
			// progress.
			FileFTs ft = Utils.listFileForCopy(mSelectedFiles, toFolder);

			// Starting at -1 makes the first byte callback always post, even at 0 percent.
			mProgress = -1;
			mProcessedBytes = 0;
			mTotalBytes = ft.length;
			mTotalCopyFileCount = ft.size();
			mCurrentCopyedFileCount = 0;

			onPreProgress();
			CommonFunc.StartDeleteMediaFile();
			for (FileFT f : ft) {
				mCurrentProcessFile = f.file;
				if (!processFile(f)) {

					Log.v(TAG, "processFile fail");

					// don't copy next
					break;
				}
				// The destination is passed to DeleteMediaFile inside the same media batch used by
				// deletion.
				CommonFunc.DeleteMediaFile(f.to);
				mCurrentCopyedFileCount++;
				// force notify
				mHandler.post(mNotify);

				if (mCancelFileProcess) {
					log("CopyThread got cancel");
					break;
				}
			}
			CommonFunc.EndDeleteMediaFile(mContext, false);
			log("copy done");
			// Runs after failure or cancel as well as after a full pass.
			OnCopyDone();

			synchronized (MyFileManager.this) {

				mIsWorking = false;
				mHandler.post(mDone);

			}
		}

		/**
		 * Hook after the copy loop; empty here and overridden by the move job.
		 */
		protected void OnCopyDone() {

		}

	}

	private class CutThread extends CopyThread {

		public CutThread(LinkedList<File> from, File to) {
			super(from, to);
		}

		@Override
		protected boolean processFile(FileFT ft) {
			boolean ok = false;
			// The source is deleted only after its copy succeeded; the delete result is not
			// checked.
			if (super.processFile(ft)) {
				log("cut delete " + ft.file.getAbsolutePath());
				ft.file.delete();
				ok = true;
			}
			return ok;
		}

		@Override
		protected void OnCopyDone() {

			// Once the copy loop ends, the selected roots are removed depth-first. This clears
			// directories that emptied as their files were moved; files left there were not moved
			// and stay.
			for (File f : mSelectedFiles) {
				log("delete " + f.getAbsolutePath());
				delDirOncutDone(f);
			}
		}

		@Override
		protected SelectMode getSelectMode() {
			return SelectMode.cut;
		}

		/**
		 * Returns true only when f is a directory whose whole subtree held only directories and
		 * all were deleted. The first regular file found returns false and stops, leaving that
		 * folder and its ancestors. For example, if "a/c.txt" is listed before "a/b", b is not
		 * reached.
		 */
		private boolean delDirOncutDone(File f) {

			if (f.isDirectory()) {

				String[] children = f.list();
				for (int i = 0; i < children.length; i++) {

					boolean ret = delDirOncutDone(new File(f, children[i]));

					if (!ret) {

						return false;
					}

				}

				return f.delete();
			}
			return false;
		}
	}

	private void destroySubTitleTable() {
		mSubTitleTable.clear();
	}

	private void putSubTitle(String path, String info) {
		// Keys are lowercased in the default locale, matching getFolderSubTitle, so lookups ignore
		// case.
		mSubTitleTable.put(path.toLowerCase(Locale.getDefault()), info);

	}

	/**
	 * For each folder in the listing, rows of dir_name with path "/" plus its name are stored
	 * under rootPath + "/" + name. For example, root "/storage/sdcard0" and folder "DCIM" query
	 * "/DCIM" and store under "/storage/sdcard0/dcim". Earlier entries are not cleared.
	 */
	private void initSubTitleTable(String rootPath, File[] file) {
		FolderInfoDBHelper DBhelper = new FolderInfoDBHelper(mContext);
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		String fileName;
		for (File tmpFile : file) {
			if (tmpFile.isDirectory()) {
				fileName = File.separator + tmpFile.getName();
				Cursor c = db.rawQuery(
						"SELECT * FROM dir_name WHERE path = ?",
						new String[] { fileName });
				if (c != null) {
					while (c.moveToNext()) {
						String path = c
								.getString(c
										.getColumnIndex("path"));
						String name = c
								.getString(c
										.getColumnIndex("name"));
						if (path.compareTo(File.separator + tmpFile.getName()) == 0) {
							putSubTitle(rootPath + fileName, name);
						}
					}
					c.close();
				}
			}
		}
		// Closing the database also releases the helper's connection opened above.
		db.close();
	}

	public String getFolderSubTitle(File file) {

		return mSubTitleTable.get(file.getAbsolutePath().toLowerCase(
				Locale.getDefault()));
	}

	public Drawable getFileIcon(String name, File file) {

		return mMyCache.getFileIcon(name, file);
	}

	public void setCacheIconCb(FileChangeListener listener) {
		mMyCache.setListener(listener);
	}

	/**
	 * Overwrites the file content with zeros, then deletes it.
	 */
	private void crushFile(File f) {

		// Null or missing files are skipped without error.
		if (f == null || !f.exists())
			return;

		// New Java byte arrays are zero-filled, so each write lays down zeros.
		byte[] mBuffer = new byte[LENGTH];
		long len = f.length();
		RandomAccessFile out = null;
		try {
			// Opened without truncating, so the zeros go over the file's own blocks.
			out = new RandomAccessFile(f, "rw");
			// Full chunks are written, then the remainder. For example, 614400 bytes gives writes
			// of 262144, 262144 and 90112, after which len goes negative and the loop ends. On
			// cancel, the overwriting stops, but the file is still closed and deleted.
			while (len > 0 && !mCancelFileProcess) {
				if (len >= LENGTH)
					out.write(mBuffer, 0, LENGTH);
				else
					out.write(mBuffer, 0, (int) len);
				len -= LENGTH;
			}
			out.close();
			out = null;
			f.delete();

		} catch (Exception e) {
			// On any exception, the file is not deleted; finally still closes the stream if it is
			// open.
			log("crushFile fail", e);
		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					log("crushFile close fail", e);
				}
			}
		}

	}

}
