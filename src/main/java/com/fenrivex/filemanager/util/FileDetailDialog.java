/*
 * Builds a detail dialog for one FileInfo: the constructor only stores the activity, title
 * resource and file, and each call to show reads the file's current state from disk.
 */
package com.fenrivex.filemanager.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.DialogInterface;

import java.io.File;

/**
 * Shows the path, size, modify time and the readable, writable and hidden flags of one file.
 */
public class FileDetailDialog {

	Activity mActivity;
	int mTitleId;
	FileInfo mFileInfo;

	public FileDetailDialog(Activity activity, int titleId, FileInfo fileInfo) {
		mActivity = activity;
		mTitleId = titleId;
		mFileInfo = fileInfo;
	}

	/**
	 * The listener runs when the single button closes the dialog; null just closes it.
	 */
	public void show(DialogInterface.OnClickListener cb) {
		// Size and time come from the File on disk rather than the FileInfo's stored values, so
		// the dialog shows the file as it is at the moment show runs.
		File file = new File(mFileInfo.GetFullPath());
		View detailView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_text_entry_detail, null);

		((TextView) detailView.findViewById(R.id.path_context)).setText(file.getAbsolutePath());
		((TextView) detailView.findViewById(R.id.size_context)).setText(CommonFunc.FormetFileSize(file.length()));
		((TextView) detailView.findViewById(R.id.time_context)).setText(CommonFunc.CreateTimeFormat(file.lastModified()));
		((TextView) detailView.findViewById(R.id.readable_context)).setText(file.canRead() ? R.string.yes : R.string.no);
		((TextView) detailView.findViewById(R.id.writeable_context)).setText(file.canWrite() ? R.string.yes : R.string.no);
		((TextView) detailView.findViewById(R.id.hide_context)).setText(file.isHidden() ? R.string.yes : R.string.no);

		// The title joins the resource string and the bare file name, so a title string "Details"
		// and file a.txt give "Details: a.txt".
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
			.setTitle(mActivity.getString(mTitleId) + ": " + file.getName())
			.setView(detailView)
			.setNegativeButton(R.string.ali_iknow, cb).create();
		dialog.show();
	}
}
