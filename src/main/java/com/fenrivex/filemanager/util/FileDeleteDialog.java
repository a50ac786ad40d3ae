package com.fenrivex.filemanager.util;

import android.app.Activity;
import android.os.Handler;

import com.fenrivex.filemanager.ui.dialogs.CustomProgressDialog;
import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.DialogInterface;

import java.io.File;
import java.nio.file.Files;

/**
 * Asks for confirmation, then deletes the files (folders with their content) on a worker thread
 * while showing progress. Cancel stops before the next file. The result reaches the callback on
 * the thread that called show.
 */
public class FileDeleteDialog {

	public interface FileDeleteDialog_OnResultCb {
		/**
		 * nResult is the number of files deleted; CommonPath the folder that held them.
		 */
		int FileDeleteResultcb(int nResult, String CommonPath);
	}

	Activity mActivity;
	final FileInfo[] FileList;
	FileDeleteDialog_OnResultCb mOnResultCb;
	CustomProgressDialog mProgressDialog;
	Handler mHandler;
	volatile boolean bIsForceStop;
	int DeleteCount;

	public FileDeleteDialog(Activity activity, FileInfo fileInfo[]) {
		mActivity = activity;
		FileList = fileInfo;
	}

	public void show(FileDeleteDialog_OnResultCb cb) {
		mOnResultCb = cb;
		mHandler = new Handler();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				startDelete();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.setTitle(R.string.DeleteFileWarnning);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void startDelete() {
		mProgressDialog = CustomProgressDialog.create(mActivity, mActivity.getString(R.string.dialog_title_do_delete));
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bIsForceStop = true;
			}
		});
		mProgressDialog.setMax(FileList.length);
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				CommonFunc.StartDeleteMediaFile();
				for (int i = 0; i < FileList.length && !bIsForceStop; i++) {
					final File file = new File(FileList[i].GetFullPath());
					final int progress = i;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.setMessage(file.getAbsolutePath());
							mProgressDialog.setProgress(progress);
						}
					});
					CommonFunc.DeleteMediaFile(file);
					if (deleteFile(file)) {
						DeleteCount++;
					}
				}
				CommonFunc.EndDeleteMediaFile(mActivity, false);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (mOnResultCb != null) {
							mOnResultCb.FileDeleteResultcb(DeleteCount, CommonFunc.CalculateCommonPath(FileList));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * A folder's content goes first; a link to a folder is removed without following it.
	 */
	private boolean deleteFile(File f) {
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return f.delete();
	}
}
