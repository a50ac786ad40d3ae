/*
 * Renames one file through a text-entry dialog: show checks that the file is writable and fills
 * the field with the current name. The OK handler then checks the input and renames within the
 * same parent folder. It removes the old path's media store row and reports to the callback.
 */
package com.fenrivex.filemanager.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.DialogInterface;

import java.io.File;

/**
 * Asks for a new name and renames the file within its folder. A read-only file is refused with a
 * toast, an empty name reopens the dialog and an existing name gets its toast.
 */
public class FileRenameDialog {

	public interface FileRenameDialog_OnResultCb {
		/**
		 * nResult is 0 when the rename succeeded; FullPath is the new full path.
		 */
		int Resultcb(int nResult, String FullPath);
	}

	Activity mActivity;
	int mTitleId;
	FileInfo mFileInfo;

	public FileRenameDialog(Activity activity, int titleId, FileInfo fileInfo) {
		mActivity = activity;
		mTitleId = titleId;
		mFileInfo = fileInfo;
	}

	public void show(final FileRenameDialog_OnResultCb cb) {
		final File file = new File(mFileInfo.GetFullPath());
		if (!file.canWrite()) {
			Toast.makeText(mActivity, R.string.RenameFail, Toast.LENGTH_SHORT).show();
			return;
		}
		View textEntryView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_text_entry_mkdir, null);
		final EditText editText = (EditText) textEntryView.findViewById(R.id.mkdir_edit);
		editText.setText(file.getName());
		editText.setSelection(0);

		AlertDialog dialog = new AlertDialog.Builder(mActivity)
			.setTitle(mTitleId)
			.setView(textEntryView)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String newname = editText.getText().toString();
					// A blank or whitespace-only name calls show again, which opens a fresh dialog
					// with the field reset to the current name; the callback is not called.
					if (newname.trim().length() == 0) {
						show(cb);
						return;
					}
					File renameTo = new File(file.getParentFile(), newname);
					// An existing target ends here without calling the callback, so the caller
					// hears nothing in this case.
					if (renameTo.exists()) {
						Toast.makeText(mActivity, R.string.RenameFileExist, Toast.LENGTH_SHORT).show();
						return;
					}
					// Stays -1 when renameTo fails; the callback still runs, with the path that
					// was tried.
					int result = -1;
					if (file.renameTo(renameTo)) {
						result = 0;
						// Only the old path leaves the media store, as a batch of one that ends
						// synchronously on the dialog's thread.
						CommonFunc.StartDeleteMediaFile();
						CommonFunc.DeleteMediaFile(file);
						CommonFunc.EndDeleteMediaFile(mActivity, false);
					} else {
						Toast.makeText(mActivity, R.string.RenameFail, Toast.LENGTH_SHORT).show();
					}
					if (cb != null) {
						cb.Resultcb(result, renameTo.getAbsolutePath());
					}
				}
			})
			.setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}
}
