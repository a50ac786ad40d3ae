package com.fenrivex.filemanager.ui.policy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.model.FileSystemObject;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.Mode;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.util.FileHelper;
import com.fenrivex.filemanager.util.MimeTypeHelper;

import java.io.File;

public final class IntentsActionPolicy {
	private static final String TAG = "IntentsActionPolicy";

	private IntentsActionPolicy() {
	}

	/**
	 * Opens the file with an ACTION_VIEW intent carrying its MIME type. With choose the user
	 * always picks the app from a chooser. A zip archive opened in the main window is extracted
	 * instead: the user picks the folder to extract into. No dialog is shown here, so the
	 * listeners are not called.
	 */
	public static void openFileSystemObject(Context ctx, FileSystemObject fso, boolean choose,
			OnCancelListener onCancelListener, OnDismissListener onDismissListener) {
		if (ctx instanceof FileManagerAppFrame && "zip".equalsIgnoreCase(FileHelper.getExtension(fso.getName()))) {
			((FileManagerAppFrame) ctx).listLocalPathPaste(null, Mode.paste, SelectMode.Unzip,
					new String[] { fso.getFullPath() });
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fso.getFullPath())),
				MimeTypeHelper.getMimeType(ctx, fso.getName()));
		if (choose) {
			intent = Intent.createChooser(intent, fso.getName());
		}
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity opens " + fso.getFullPath(), e);
		}
	}
}
