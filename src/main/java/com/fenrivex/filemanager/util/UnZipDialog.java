/*
 * Extracts a zip archive with progress: show builds the progress dialog on the calling thread,
 * then starts a worker thread that walks the entries. The worker posts every UI update through a
 * Handler bound to the calling thread. The Cancel button only sets a volatile flag, which the
 * worker checks between entries.
 */
package com.fenrivex.filemanager.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.fenrivex.filemanager.ui.dialogs.CustomProgressDialog;
import com.selrelio.filemanager.R;

import flydroid.dialog.DialogInterface;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into the target folder on a worker thread with progress, keeping the
 * entries' folders and overwriting files of the same name. Cancel stops before the next entry.
 */
public class UnZipDialog {

	Context mContext;
	String mZipPath;
	String mTargetDir;
	CustomProgressDialog mProgressDialog;
	Handler mHandler;
	volatile boolean bIsForceStop;

	public UnZipDialog(Context context, String zipPath, String targetDir) {
		mContext = context;
		mZipPath = zipPath;
		mTargetDir = targetDir;
	}

	public void show() {
		// The Handler binds to the calling thread's looper, so show must run on a thread that has
		// one, normally the UI thread.
		mHandler = new Handler();
		mProgressDialog = CustomProgressDialog.create(mContext, mContext.getString(R.string.dialog_title_do_Unzip));
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bIsForceStop = true;
			}
		});
		mProgressDialog.show();

		new Thread() {
			@Override
			public void run() {
				boolean ok = true;
				try (ZipFile zip = new ZipFile(mZipPath)) {
					// The maximum is set through a post because the entry count is known only once
					// the archive is open on the worker thread.
					final int total = zip.size();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.setMax(total);
						}
					});
					int count = 0;
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements() && !bIsForceStop) {
						ZipEntry entry = entries.nextElement();
						final File out = new File(mTargetDir, entry.getName());
						final int progress = count++;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setMessage(out.getAbsolutePath());
								mProgressDialog.setProgress(progress);
							}
						});
						if (entry.isDirectory()) {
							out.mkdirs();
							continue;
						}
						// Commons IO creates the missing parent folders, so an entry whose folder
						// has no entry of its own still extracts.
						FileUtils.copyInputStreamToFile(zip.getInputStream(entry), out);
						if (entry.getTime() > 0) {
							out.setLastModified(entry.getTime());
						}
					}
				} catch (IOException e) {
					// An I/O failure ends the loop; files already written stay in place and only a
					// toast reports the error.
					ok = false;
				}
				final boolean failed = !ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (failed) {
							Toast.makeText(mContext, R.string.ali_ZipError, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
