/*
 * Chooses a list icon for a file from its extension and, for images, videos and APKs, loads a real
 * thumbnail or package icon in the background. getFileIcon returns a placeholder at once and
 * records the file in a 30-slot ring of Items keyed by absolute path and modification time. A
 * LoadRunnable on the "mycache" HandlerThread fills each Item's drawable and then posts the
 * listener's onChanged to the thread that built the cache, so a later getFileIcon call finds the
 * loaded drawable. The mItems array is read and written by both the calling thread and the
 * background thread.
 */
package com.fenrivex.filemanager.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.fenrivex.filemanager.util.CommonFunc;
import com.selrelio.filemanager.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class MyCache {
	/**
	 * Ring capacity; the 31st distinct file added overwrites the oldest slot.
	 */
	private static final int MAX_ITEMS = 30;
	private Item[] mItems = new Item[MAX_ITEMS];
	/**
	 * Slot the next additem writes, wrapping from 29 back to 0; lookups do not refresh a slot, so
	 * slots are replaced strictly in insertion order.
	 */
	private int mEmptyIndex;
	private MyFileManager.FileChangeListener mFileChangeListener;
	/**
	 * Maps a lowercase extension to an icon; the image, video and APK entries hold the same
	 * instances as mImageDrawable, mVideoDrawable and mApkDrawable, which getFileIcon compares by
	 * identity.
	 */
	private HashMap<String, Drawable> mDrawables = new HashMap<String, Drawable>();

	private Handler mHandler;
	/**
	 * Created on the constructing thread, so listener callbacks run on that thread's looper.
	 */
	private Handler mNotifyHandler;
	/**
	 * mDelayLoadRunnable retries items flagged delay, while mLoadRunnable loads items whose
	 * drawable is still null.
	 */
	private Runnable mDelayLoadRunnable;
	private Runnable mLoadRunnable;
	private Runnable notifyRunnable;
	private HandlerThread mHandlerThread;
	private Drawable mNormalDrawable, mUnknownDrawable, mVideoDrawable;
	private Drawable mApkDrawable;
	private Drawable mImageDrawable;
	private int imageWidth;
	private int imageHeight;
	// reflection handles for package parsing and asset loading
	private Constructor mParserCon;
	private Object mAssetMag;
	private Method mParsePackage, mAddAssetPath;
	private Resources mResources;
	private Constructor<Resources> mResCon;
	private DisplayMetrics mDm;

	private Context mContext;

	private enum Type {
		bitmap, video, apk, na
	}

	public MyCache(Context c) {
		mHandlerThread = new HandlerThread("mycache");
		mNotifyHandler = new Handler();
		mDelayLoadRunnable = new LoadRunnable(true);
		mLoadRunnable = new LoadRunnable(false);
		notifyRunnable = new Runnable() {

			@Override
			public void run() {
				if (mFileChangeListener != null) {
					mFileChangeListener.onChanged();
				}
			}
		};
		mHandlerThread.start();
		mContext = c;
		mNormalDrawable = c.getResources().getDrawable(R.drawable.ic_file_normal);
		mUnknownDrawable = c.getResources().getDrawable(R.drawable.ic_unknown_normal);
		mApkDrawable = c.getResources().getDrawable(R.drawable.ic_apk_normal);
		mImageDrawable = c.getResources().getDrawable(
				R.drawable.ic_photo_normal);
		mVideoDrawable = c.getResources().getDrawable(
				R.drawable.ic_video_normal);
		imageWidth = (int) c.getResources().getDimension(
				com.fly.lib.R.dimen.hw_drawable_width);
		imageHeight = (int) c.getResources().getDimension(
				com.fly.lib.R.dimen.hw_drawable_height);
		// prepareMethod needs mContext, set above, and prepareTable stores the placeholder icons
		// loaded above, so both calls must stay after those steps.
		prepareMethod();
		prepareTable();
		mEmptyIndex = 0;
		// Built after the thread is started, since getLooper needs a running thread.
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	public void setListener(MyFileManager.FileChangeListener l) {
		mFileChangeListener = l;
	}

	/**
	 * Returns the lowercased text after the last dot, or null when there is no dot or the only dot
	 * is the first character: "Photo.JPG" gives "jpg", ".nomedia" gives null, and "name." gives
	 * the empty string, which matches no table entry.
	 */
	private String getSubByName(String name) {
		int index = name.lastIndexOf(".");
		if (index > 0) {
			return name.substring(index + 1).toLowerCase(Locale.getDefault());
		} else {
			return null;
		}
	}

	/**
	 * No extension gives the unknown icon; an extension missing from the table gives the generic
	 * file icon.
	 */
	private Drawable getDrawableBySub(String sub) {
		if (sub != null) {
			Drawable d = mDrawables.get(sub);
			return (d != null ? d : mNormalDrawable);
		} else {
			return mUnknownDrawable;
		}
	}

	/**
	 * Directories and missing paths get the unknown icon. For a file whose extension maps to the
	 * image, video or APK placeholder, the cache is asked for a loaded drawable, and the
	 * placeholder is returned until one is ready.
	 */
	public Drawable getFileIcon(String name, File path) {
		Drawable ret = null;
		if (!path.isFile()) {
			ret = mUnknownDrawable;
		} else {
			ret = getDrawableBySub(getSubByName(name));
			if (ret == mImageDrawable) {
				ret = getInCache(path, ret, Type.bitmap);
			} else if (ret == mVideoDrawable) {
				ret = getInCache(path, ret, Type.video);
			} else if (ret == mApkDrawable) {
				ret = getInCache(path, ret, Type.apk);
			}
		}
		return ret;
	}

	private Drawable getInCache(File file, Drawable lastDrawable, Type type) {
		String path = file.getAbsolutePath();
		long time = file.lastModified();
		// Null means nothing is loaded yet, because the item is new, stale or still queued.
		Drawable ret = getInCache(path, time, type);
		return ret != null ? ret : lastDrawable;
	}

	/**
	 * Scans all 30 slots by path. A hit with a matching time returns the stored drawable, which
	 * stays null until loaded. A hit with a different modification time drops the old drawable and
	 * queues a reload. A miss adds a new item and queues its load. Both the miss and the stale
	 * case return null.
	 */
	private Drawable getInCache(String path, long time, Type type) {
		Drawable ret = null;
		for (Item item : mItems) {
			if (item != null && item.path != null) {
				if (item.path.equals(path)) {
					if (item.time == time) {
						ret = item.map;
					} else {
						item.time = time;
						item.map = null;
						MyFileManager.log("get incache time changed " + path);
						doReflash();
					}
					// Returns at the first path match, so each path is expected to occupy at most
					// one slot.
					return ret;
				}
			}
		}

		additem(path, time, type);
		return ret;
	}

	/**
	 * Cancels any pending delayed run and schedules one two seconds out, so repeated failures
	 * share a single retry.
	 */
	private void doDelayReflash() {
		mHandler.removeCallbacks(mDelayLoadRunnable);
		mHandler.postDelayed(mDelayLoadRunnable, 2000);
	}

	/**
	 * Removing before posting keeps at most one full scan pending, however many items are added in
	 * a burst.
	 */
	private void doReflash() {
		mHandler.removeCallbacks(mLoadRunnable);
		mHandler.post(mLoadRunnable);
	}

	private void doNotify() {
		mNotifyHandler.removeCallbacks(notifyRunnable);
		mNotifyHandler.post(notifyRunnable);
	}

	/**
	 * Overwrites the Item at mEmptyIndex and leaves map null so that the next load pass picks it
	 * up.
	 */
	private void additem(String path, long time, Type type) {
		int index = mEmptyIndex++;
		if (mEmptyIndex >= MAX_ITEMS) {
			mEmptyIndex = 0;
		}
		Item new_item = new Item();
		new_item.path = path;
		new_item.time = time;
		new_item.map = null;
		new_item.type = type;
		mItems[index] = new_item;
		MyFileManager.log("add item " + path);
		doReflash();
	}

	private class Item {
		String path;
		long time;
		Drawable map;
		/**
		 * Set when a scaled image decode reports no size; only the delayed runnable picks such
		 * items.
		 */
		boolean delay;
		Type type;

		/**
		 * A null path makes lookups and load passes skip the slot.
		 */
		public void clear() {
			path = null;
			map = null;
		}
	}

	private class LoadRunnable implements Runnable {
		private boolean isDelay;
		/**
		 * Scan cursor, reset to 0 at the start of each run and advanced by getNextItem, so one run
		 * visits each slot at most once.
		 */
		private int count;

		public LoadRunnable(boolean delay) {
			isDelay = delay;
		}

		/**
		 * The normal pass takes items with no drawable yet. The delay pass takes items flagged
		 * delay, which already hold the placeholder and so are never chosen by the normal pass.
		 */
		private Item getNextItem() {
			Item ret = null;
			while (count < MAX_ITEMS) {
				Item item = mItems[count++];
				if (item != null && item.path != null) {
					if ((!isDelay && item.map == null)
							|| (isDelay && item.delay)) {
						if (item.type != Type.na) {
							ret = item;
							break;
						}
					}
				}
			}
			return ret;
		}

		@Override
		public void run() {
			MyFileManager.log("got to delay " + isDelay);
			count = 0;
			Item item;
			// Each loaded item triggers its own coalesced notify on the listener's thread.
			while ((item = getNextItem()) != null) {
				MyFileManager.log("got to parse " + item.path + ", t "
						+ item.type);
				if (item.type == Type.bitmap) {
					// image
					try {
						BitmapFactory.Options op = new BitmapFactory.Options();
						// The first decode reads only the dimensions, so a large image is not
						// fully decoded here.
						op.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(item.path, op);
						if (op.outHeight <= 0 || op.outWidth <= 0) {
							item.map = mImageDrawable;
							item.delay = false;
							MyFileManager.log("got map size error : "
									+ item.path);
						} else {
							op.inJustDecodeBounds = false;
							// Averages the height and width ratios to the icon box. With a 48 by
							// 48 box and a 1920 by 1080 image, (1080*48 + 1920*48) / (2*48*48) =
							// 144000 / 4608 = 31 in integer math, and the decoder rounds this down
							// to a power of two, 16. For images smaller than the box the result is
							// 0, which the decoder treats as 1.
							op.inSampleSize = (op.outHeight * imageWidth + op.outWidth
									* imageHeight)
									/ (2 * imageHeight * imageWidth);
							Bitmap b = BitmapFactory.decodeFile(item.path, op);
							if (op.outHeight <= 0 || op.outWidth <= 0) {
								item.map = mImageDrawable;
								// The placeholder keeps the normal pass from retrying this item,
								// and the delay flag hands it to the two-second retry.
								item.delay = true;
								doDelayReflash();
								MyFileManager.log("scale map size error : "
										+ item.path);
							} else {
								// The final fit to the icon size is left to
								// CommonFunc.ResizeBitmap2fitDrawable, and the bounds fix the
								// drawn size.
								Drawable d = new BitmapDrawable(mContext.getResources(), CommonFunc.ResizeBitmap2fitDrawable(mContext, b));
								d.setBounds(0, 0, imageWidth, imageHeight);
								item.map = d;
								item.delay = false;
							}
						}
					} catch (Exception e) {
						// Any decode exception leaves the item on the placeholder and does not
						// clear the delay flag.
						MyFileManager.log("parse map error: " + item.path, e);
						item.map = mImageDrawable;
					}
					doNotify();
				} else if (item.type == Type.video) {
					// video
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						retriever.setDataSource(item.path);
						// A negative time lets the retriever return any frame it considers
						// representative.
						Bitmap b = retriever.getFrameAtTime(-1);
						int w = b.getWidth();
						int h = b.getHeight();
						if (w <= 0 || h <= 0) {
							item.map = mVideoDrawable;
						} else {
							// Uses the same ratio as for images but in float, so the frame is
							// scaled exactly: a 1280 by 720 frame in a 50 by 50 box gives 20.0 and
							// a 64 by 36 bitmap.
							float sampleSize = ((float) h * imageWidth + (float) w
									* imageHeight)
									/ (2.0f * imageHeight * imageWidth);
							b = Bitmap.createScaledBitmap(b,
									Math.round(w / sampleSize),
									Math.round(h / sampleSize), true);
							Drawable d = new BitmapDrawable(mContext.getResources(), b);
							d.setBounds(0, 0, imageWidth, imageHeight);
							item.map = d;
						}
					} catch (Exception e) {
						// getFrameAtTime can return null, and b.getWidth then throws, so a missing
						// frame also ends on the video placeholder.
						MyFileManager.log("parse video fail: " + item.path, e);
						item.map = mVideoDrawable;
					} finally {
						// Runs in finally so the retriever is released on both the success path
						// and the failure path.
						try {
							retriever.release();
						} catch (Exception e) {
							MyFileManager.log("retriever.release fail: "
									+ item.path, e);
						}
					}
					doNotify();
				} else if (item.type == Type.apk) {
					// A null result keeps the generic APK icon.
					Drawable icon = CommonFunc.showUninstallAPKIcon(item.path, mContext);
					if (icon != null) {
						item.map = icon;
					} else {
						item.map = mApkDrawable;
					}
					doNotify();
				} else {
					item.clear();
				}
			}
		}
	}

	/**
	 * Uses reflection to fetch the platform PackageParser constructor and its parsePackage method,
	 * a new AssetManager with its addAssetPath method, and a Resources built on a second
	 * AssetManager with this context's display metrics and configuration. A failure is logged and
	 * skips the remaining lookups, so the fields after it stay null.
	 */
	private void prepareMethod() {
		try {
			Class<?> apkParseClass = Class
					.forName("android.content.pm.PackageParser");
			Class<?>[] con = { String.class };
			mParserCon = apkParseClass.getConstructor(con);

			Class<?>[] para = { File.class, String.class, DisplayMetrics.class,
					int.class };
			mParsePackage = apkParseClass.getDeclaredMethod("parsePackage",
					para);

			mDm = new DisplayMetrics();
			mDm.setToDefaults();

			Class<?> assetMagClass = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetMagCt = assetMagClass.getConstructor(null);
			mAssetMag = assetMagCt.newInstance(null);

			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			mAddAssetPath = assetMagClass.getDeclaredMethod("addAssetPath",
					typeArgs);

			Class<Resources> resourceClass = Resources.class;
			Object asset = assetMagCt.newInstance(null);
			Resources res = mContext.getResources();
			// The constructor is looked up by the runtime classes of the arguments, here matching
			// Resources(AssetManager, DisplayMetrics, Configuration).
			Class<?>[] paras = { asset.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass() };
			mResCon = resourceClass.getConstructor(paras);
			Object[] values = { asset, res.getDisplayMetrics(), res.getConfiguration() };
			mResources = mResCon.newInstance(values);
		} catch (Exception e) {
			e.printStackTrace();
			MyFileManager.log("fail to get method", e);
		}
	}

	/**
	 * Keys must be lowercase because getSubByName lowercases. A new image, video or APK extension
	 * must reuse the matching placeholder instance, or getFileIcon never requests its thumbnail.
	 */
	private void prepareTable() {
		Drawable d = mImageDrawable;
		mDrawables.put("bmp", d);
		mDrawables.put("jpeg", d);
		mDrawables.put("jpg", d);
		mDrawables.put("png", d);
		mDrawables.put("gif", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_music_normal);
		mDrawables.put("mp3", d);
		mDrawables.put("wma", d);
		mDrawables.put("aac", d);
		mDrawables.put("ogg", d);
		mDrawables.put("wav", d);
		mDrawables.put("mid", d);
		mDrawables.put("midi", d);
		mDrawables.put("mpga", d);
		mDrawables.put("mp2", d);
		mDrawables.put("m3u", d);
		mDrawables.put("pls", d);
		mDrawables.put("m4a", d);
		mDrawables.put("m4b", d);
		mDrawables.put("m4p", d);
		mDrawables.put("xmf", d);
		mDrawables.put("rtttl", d);
		mDrawables.put("smf", d);
		mDrawables.put("imy", d);
		mDrawables.put("rtx", d);
		mDrawables.put("ota", d);

		d = mVideoDrawable;
		mDrawables.put("3gp", d);
		mDrawables.put("3gpp", d);
		mDrawables.put("rmvb", d);
		mDrawables.put("wmv", d);
		mDrawables.put("3g2", d);
		mDrawables.put("avi", d);
		mDrawables.put("m4u", d);
		mDrawables.put("m4v", d);
		mDrawables.put("mov", d);
		mDrawables.put("mkv", d);
		mDrawables.put("mp4", d);
		mDrawables.put("mpeg", d);
		mDrawables.put("mpg", d);
		mDrawables.put("mpg4", d);
		mDrawables.put("3gpp2", d);
		mDrawables.put("asf", d);

		d = mApkDrawable;
		mDrawables.put("apk", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_txt_normal);
		mDrawables.put("txt", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_zip_normal);
		mDrawables.put("zip", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_pdf_normal);
		mDrawables.put("pdf", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_ppt_normal);
		mDrawables.put("pps", d);
		mDrawables.put("ppt", d);

		d = mContext.getResources().getDrawable(R.drawable.ic_doc_normal);
		mDrawables.put("doc", d);
		mDrawables.put("docx", d);
		
		d = mContext.getResources().getDrawable(R.drawable.ic_xls_normal);
		mDrawables.put("xls", d);
		mDrawables.put("xlsx", d);
	}

}
