package com.fenrivex.filemanager.fragment.FileList;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

import com.fenrivex.filemanager.util.CommonFunc;
import com.selrelio.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Icons for a file list: each file shows its category's icon until the callback has built its own
 * (a thumbnail for images, videos and APKs). Building runs on a worker thread, only for the rows
 * in the focus range of the working list; the callback then hears how many icons were built. The
 * most recent MAX_ITEMS built icons are kept.
 */
public class IconDrawableManager {
	private static final String TAG = "IconDrawableManager";
	private static final int MAX_ITEMS = 100;

	public interface GetIconCb {
		/**
		 * Called on the worker thread; null keeps the category icon.
		 */
		Drawable GeticonByObject(String input);

		/**
		 * Called on the worker thread with the number of icons just built.
		 */
		int IconCacheChangeNotify(int status);
	}

	private final GetIconCb mCb;
	private final Drawable[] mTypeIcons = new Drawable[7];
	private final Map<String, Drawable> mIcons = new LinkedHashMap<String, Drawable>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
			return size() > MAX_ITEMS;
		}
	};
	private List<String> mWorkList = new ArrayList<String>();
	private int mFirst, mLast;
	private HandlerThread mThread;
	private Handler mHandler;
	private volatile boolean bIsForceStop;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			List<String> list;
			int first, last;
			synchronized (IconDrawableManager.this) {
				list = mWorkList;
				first = Math.max(mFirst, 0);
				last = Math.min(mLast, list.size() - 1);
			}
			int built = 0;
			for (int i = first; i <= last && !bIsForceStop; i++) {
				String path = list.get(i);
				synchronized (IconDrawableManager.this) {
					if (mIcons.containsKey(path)) {
						continue;
					}
				}
				Drawable d = null;
				try {
					d = mCb.GeticonByObject(path);
				} catch (Exception e) {
					Log.e(TAG, "GeticonByObject " + path, e);
				}
				synchronized (IconDrawableManager.this) {
					mIcons.put(path, d);
				}
				built++;
			}
			if (built > 0 && !bIsForceStop) {
				mCb.IconCacheChangeNotify(built);
			}
		}
	};

	public IconDrawableManager(Activity activity, List<String> list, GetIconCb cb) {
		mCb = cb;
		if (list != null) {
			mWorkList = new ArrayList<String>(list);
		}
		int[] ids = { R.drawable.ic_file_normal, R.drawable.ic_photo_normal, R.drawable.ic_music_normal,
				R.drawable.ic_video_normal, R.drawable.ic_apk_normal, R.drawable.ic_txt_normal,
				R.drawable.ic_zip_normal };
		for (int i = 0; i < ids.length; i++) {
			mTypeIcons[i] = activity.getResources().getDrawable(ids[i]);
		}
	}

	/**
	 * The built icon when there is one, else the icon of the file's category (1001..1006).
	 */
	public Drawable getIcon(String path) {
		synchronized (this) {
			Drawable d = mIcons.get(path);
			if (d != null) {
				return d;
			}
		}
		int type = CommonFunc.getFileType(path);
		return (type > 1000 && type < 1007) ? mTypeIcons[type - 1000] : mTypeIcons[0];
	}

	public void ChangeWorkingList(List<String> list, int first, int last) {
		synchronized (this) {
			mWorkList = new ArrayList<String>(list);
		}
		SetFocusPosition(first, last);
	}

	/**
	 * Builds the missing icons of rows first..last (inclusive) of the working list.
	 */
	public void SetFocusPosition(int first, int last) {
		synchronized (this) {
			mFirst = first;
			mLast = last;
			bIsForceStop = false;
			if (mThread == null) {
				mThread = new HandlerThread(TAG);
				mThread.start();
				mHandler = new Handler(mThread.getLooper());
			}
			mHandler.removeCallbacks(mScan);
			mHandler.post(mScan);
		}
	}

	/**
	 * Stops the running pass and the worker thread; the next focus change starts a new one.
	 */
	public void ForceStopScan() {
		synchronized (this) {
			bIsForceStop = true;
			if (mThread != null) {
				mHandler.removeCallbacks(mScan);
				mThread.quit();
				mThread = null;
				mHandler = null;
			}
		}
	}

	/**
	 * The path of the thumbnail the media store keeps for an image or video, or null when it has
	 * none.
	 */
	public static String GetThumbnailPath(Context context, String path) {
		String ret = null;
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(MediaStore.Files.getContentUri("external"),
					new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE },
					MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }, null);
			if (c != null && c.moveToFirst()) {
				long id = c.getLong(0);
				boolean video = c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				c.close();
				c = cr.query(video ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Thumbnails.DATA },
						(video ? MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID) + "=?",
						new String[] { String.valueOf(id) }, null);
				if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).exists()) {
					ret = c.getString(0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "GetThumbnailPath " + path, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
}
