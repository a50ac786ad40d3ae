package com.fenrivex.filemanager.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fenrivex.filemanager.navigation.MyFileManager.FileOrder;
import com.selrelio.filemanager.R;

import garratro.turboeditor.util.MimeTypeAll;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class CommonFunc {
	private static final String TAG = "CommonFunc";

	private static final List<String> sPendingMediaPaths = new ArrayList<String>();
	private static int sMediaDeleteDepth;

	private CommonFunc() {
	}

	/**
	 * Stands in for the click report to the analytics service: the event goes to the log.
	 */
	public static void TA_Click(String event) {
		Log.i(TAG, "TA_Click " + event);
	}

	/**
	 * The category id for a file name or path by its extension: 1001 picture, 1002 music, 1003
	 * video, 1004 APK, 1005 document, 1006 archive, 0 for anything else.
	 */
	public static int getFileType(String name) {
		String ext = FileHelper.getExtension(name).toLowerCase(Locale.US);
		if (ext.length() == 0) {
			return 0;
		} else if (has(MimeTypeAll.MIME_PICTURE, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_PICTURE;
		} else if (has(MimeTypeAll.MIME_MUSIC, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_MUSIC;
		} else if (has(MimeTypeAll.MIME_VIDEO, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_VIDEO;
		} else if (has(MimeTypeAll.MIME_APK, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_PACKAGE;
		} else if (has(MimeTypeAll.MIME_TEXT, ext) || has(MimeTypeAll.MIME_PDF, ext)
				|| has(MimeTypeAll.MIME_DOC, ext) || has(MimeTypeAll.MIME_PPT, ext)
				|| has(MimeTypeAll.MIME_XSL, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_TEXT;
		} else if (has(MimeTypeAll.MIME_ARCHIVE, ext)) {
			return CommonIdDef.CATEGORY_ITEM_ID_ZIP;
		}
		return 0;
	}

	private static boolean has(String[] list, String ext) {
		return Arrays.asList(list).contains(ext);
	}

	/**
	 * An android.resource Uri of the icon for a category id; documents get the icon of their
	 * extension. Null for id 0.
	 */
	public static Uri ParseAppUriRes(Context context, int type, String ext) {
		int res;
		String e = ext == null ? "" : ext.toLowerCase(Locale.US);
		switch (type) {
		case CommonIdDef.CATEGORY_ITEM_ID_PICTURE:
			res = R.drawable.ic_photo_normal;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_MUSIC:
			res = R.drawable.ic_music_normal;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_VIDEO:
			res = R.drawable.ic_video_normal;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_PACKAGE:
			res = R.drawable.ic_apk_normal;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_TEXT:
			res = has(MimeTypeAll.MIME_PDF, e) ? R.drawable.ic_pdf_normal
					: has(MimeTypeAll.MIME_DOC, e) ? R.drawable.ic_doc_normal
					: has(MimeTypeAll.MIME_PPT, e) ? R.drawable.ic_ppt_normal
					: has(MimeTypeAll.MIME_XSL, e) ? R.drawable.ic_xls_normal
					: R.drawable.ic_txt_normal;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_ZIP:
			res = R.drawable.ic_zip_normal;
			break;
		default:
			return null;
		}
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
				+ "/" + res);
	}

	public static String CreateTimeFormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static String CreateTimeFormat_second(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * Bytes as B, KB, MB or GB (1024 each), with two decimals above B: 1536 gives "1.50KB".
	 */
	public static String FormetFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[i]);
	}

	/** Adds the number of entries in the tree of f, f included, to num. */
	public static long listDirFileNum(File f, long num) {
		num++;
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				num = listDirFileNum(c, num);
			}
		}
		return num;
	}

	/**
	 * The deepest folder that holds every file of the list (null entries are skipped).
	 */
	public static String CalculateCommonPath(FileInfo[] files) {
		String common = null;
		for (FileInfo m : files) {
			if (m == null) {
				continue;
			}
			String p = m.GetFilePath();
			if (common == null) {
				common = p;
			}
			while (common != null && !p.equals(common) && !p.startsWith(common.endsWith(File.separator)
					? common : common + File.separator)) {
				common = new File(common).getParent();
			}
		}
		return common;
	}

	public static FileOrder loadSaved(Context context) {
		return loadOrder(context, CommonIdDef.SAVE_KEY_ORDER);
	}

	public static FileOrder loadCateorySaved(Context context) {
		return loadOrder(context, CommonIdDef.SAVE_KEY_CATEORY_ORDER);
	}

	private static FileOrder loadOrder(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(CommonIdDef.SAVE_KEY_PREFERENCE,
				Context.MODE_PRIVATE);
		return FileOrder.valueOf(sp.getString(key, FileOrder.name.toString()));
	}

	public static void saveCateoryOrder(Context context, FileOrder order) {
		context.getSharedPreferences(CommonIdDef.SAVE_KEY_PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(CommonIdDef.SAVE_KEY_CATEORY_ORDER, order.toString()).commit();
	}

	/** The position of the order in the sort dialogs: name, size, date, type. */
	public static int fileOrder2Index(FileOrder order) {
		return order.ordinal();
	}

	public static FileOrder index2FileOrder(int index) {
		return FileOrder.values()[index];
	}

	/**
	 * Scales and crops the bitmap to the size of a list icon; null stays null.
	 */
	public static Bitmap ResizeBitmap2fitDrawable(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = (int) context.getResources().getDimension(R.dimen.hw_drawable_width);
		int h = (int) context.getResources().getDimension(R.dimen.hw_drawable_height);
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * The icon of an APK file that need not be installed, or null when it cannot be read.
	 */
	public static Drawable showUninstallAPKIcon(String apkPath, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		return appInfo.loadIcon(pm);
	}

	public static void shareDialog(Activity activity, LinkedList<File> files) {
		share(activity, files);
	}

	public static void shareDialog(Activity activity, FileInfo[] files) {
		List<File> list = new ArrayList<File>();
		for (FileInfo m : files) {
			if (m != null) {
				list.add(new File(m.GetFullPath()));
			}
		}
		share(activity, list);
	}

	/**
	 * Offers the files (folders are left out) to the apps that take ACTION_SEND, or
	 * ACTION_SEND_MULTIPLE for more than one, through a chooser.
	 */
	private static void share(Activity activity, List<File> files) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String mime = null;
		for (File f : files) {
			if (f.isFile()) {
				uris.add(Uri.fromFile(f));
				String m = MimeTypeHelper.getMimeType(activity, f.getName());
				mime = (mime == null || mime.equals(m)) ? m : "*/*";
			}
		}
		if (uris.isEmpty()) {
			return;
		}
		Intent intent;
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(mime);
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.actions_menu_Share)));
	}

	/**
	 * Opens a batch of media store removals. Batches may nest; the rows are removed when the
	 * outermost batch ends.
	 */
	public static void StartDeleteMediaFile() {
		synchronized (sPendingMediaPaths) {
			sMediaDeleteDepth++;
		}
	}

	/** Marks the media store row of the file for removal at the end of the batch. */
	public static void DeleteMediaFile(File file) {
		synchronized (sPendingMediaPaths) {
			sPendingMediaPaths.add(file.getAbsolutePath());
		}
	}

	/**
	 * Ends a batch. At the outermost end the marked rows are removed from the media store, in the
	 * background when async is set, else before this returns.
	 */
	public static void EndDeleteMediaFile(Context context, boolean async) {
		final String[] paths;
		synchronized (sPendingMediaPaths) {
			if (sMediaDeleteDepth > 0) {
				sMediaDeleteDepth--;
			}
			if (sMediaDeleteDepth > 0 || sPendingMediaPaths.isEmpty()) {
				return;
			}
			paths = sPendingMediaPaths.toArray(new String[0]);
			sPendingMediaPaths.clear();
		}
		final ContentResolver cr = context.getContentResolver();
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				for (String path : paths) {
					try {
						cr.delete(CommonIdDef.FILE_STORAGE_URI,
								MediaStore.Files.FileColumns.DATA + "=?", new String[] { path });
					} catch (Exception e) {
						Log.w(TAG, "media store delete failed: " + path, e);
					}
				}
			}
		};
		if (async) {
			new Thread(remove).start();
		} else {
			remove.run();
		}
	}
}
