/*
 * Builds one zip archive from the given files: show picks a free archive name on the calling
 * thread. A worker thread then counts the files for the progress maximum and writes entries
 * recursively through addEntry. Progress is posted through a Handler bound to the calling thread.
 * The worker and addEntry share ProgressCount and bIsForceStop, and Cancel only sets that flag.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files (folders with their content) into one zip archive in the target folder, on a
 * worker thread with progress. One file "a.txt" gives "a.zip"; several give the folder's name. A
 * taken name gets "(1)", "(2)"... A cancelled or failed archive is removed.
 */
public class ZipDialog {

	Context mContext;
	LinkedList<File> mFiles;
	String mTargetDir;
	CustomProgressDialog mProgressDialog;
	Handler mHandler;
	volatile boolean bIsForceStop;
	int ProgressCount;

	public ZipDialog(Context context, LinkedList<File> files, String targetDir) {
		mContext = context;
		mFiles = files;
		mTargetDir = targetDir;
	}

	public void show() {
		mHandler = new Handler();
		mProgressDialog = CustomProgressDialog.create(mContext, mContext.getString(R.string.dialog_title_do_Zip));
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bIsForceStop = true;
			}
		});
		mProgressDialog.show();

		// The base name is the single file's name, or the target folder's name for several files;
		// a single folder keeps its whole name, so folder "v1.2" gives "v1.2.zip".
		String name = mFiles.size() == 1 ? mFiles.getFirst().getName() : new File(mTargetDir).getName();
		int dot = name.lastIndexOf('.');
		if (mFiles.size() == 1 && mFiles.getFirst().isFile() && dot > 0) {
			name = name.substring(0, dot);
		}
		File zip = new File(mTargetDir, name + ".zip");
		// With a.zip and a(1).zip already present, the loop stops at a(2).zip.
		for (int n = 1; zip.exists(); n++) {
			zip = new File(mTargetDir, name + "(" + n + ").zip");
		}
		final File zipFile = zip;

		new Thread() {
			@Override
			public void run() {
				// Only regular files count, so the maximum matches the number of progress steps
				// that addEntry posts.
				final int total = countFiles(mFiles.toArray(new File[0]));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.setMax(total);
					}
				});
				boolean ok = true;
				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
					for (File f : mFiles) {
						addEntry(out, f, f.getName());
					}
				} catch (IOException e) {
					ok = false;
				}
				// A cancelled run still closes the stream normally, so the partial archive is
				// removed here; a cancel shows no toast.
				if (!ok || bIsForceStop) {
					zipFile.delete();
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

	private int countFiles(File[] files) {
		int count = 0;
		if (files != null) {
			for (File f : files) {
				// A directory whose listing fails yields null and counts as zero.
				count += f.isDirectory() ? countFiles(f.listFiles()) : 1;
			}
		}
		return count;
	}

	/**
	 * Entry names are relative to the target folder; a folder gets its own "name/" entry, so
	 * empty folders survive.
	 */
	private void addEntry(ZipOutputStream out, File f, String name) throws IOException {
		// The flag is checked on every call, so a cancel stops before the next file or folder and
		// leaves the current entry complete.
		if (bIsForceStop) {
			return;
		}
		if (f.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		final String path = f.getAbsolutePath();
		final int progress = ProgressCount++;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.setMessage(path);
				mProgressDialog.setProgress(progress);
			}
		});
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(f.lastModified());
		out.putNextEntry(entry);
		FileUtils.copyFile(f, out);
		out.closeEntry();
	}
}
