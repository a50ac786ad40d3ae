/*
 * Overwrites a list of files with zeros and then deletes them, using a confirmation dialog
 * followed by a progress dialog. The constructor builds the progress dialog and sets the bar's max
 * to the total size in KiB. show(cb) asks for confirmation; OK starts a worker thread that calls
 * crushFile on each entry, counts the files and sends throttled message 1 to LocalHandler to
 * refresh the count and path. Message 2, sent when the loop ends, dismisses the dialog and passes
 * the count and common path to the callback. The Stop button sets bIsForceStop, which the worker
 * checks between files and between chunks.
 */
package com.fenrivex.filemanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class FileCrushDialog {

	private final int CRUSH_PROGRESS = 0;
	private static final String TAG = "FileCrushDialog";
	private TextView mprogress_message;
	private TextView mprogress_percent;
	private ProgressBar mProgressBar;
	Handler mHandler;
	LocalHandler mLocalHandler;
	Activity mActivity;
	final FileInfo[] FileList;
	public interface FileCrushDialog_OnResultCb {
		int FileCrushResultcb(int nResult, String CommonPath);
	}
	String mCrush;
	FileCrushDialog_OnResultCb mOnResultCb;

	/**
	 * TotalFileLen is the sum of all file sizes in bytes; CrushLen is the number of bytes zeroed
	 * so far across every file, and it is updated by the worker thread.
	 */
	long TotalFileLen = 0;
	long CrushLen = 0;

	/**
	 * Each write covers 262,144 bytes, and the same zero-filled buffer is reused for every chunk.
	 */
	private final int LENGTH = 256 * 1024;

	public FileCrushDialog(Activity activity,FileInfo fileInfo[]) {
		mActivity = activity;
		FileList = fileInfo;

		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.custom_progress_dialog_layout, null);

		contentView.setMinimumWidth(10000);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		mBuilder.setView(contentView);
		mBuilder.setNegativeButton(R.string.CrushFileStop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				bIsForceStop = true;
			}
		});
		ProgressCount = 0;
		mProgressDialog = mBuilder.create();
		mProgressBar = (ProgressBar) contentView.findViewById(com.fly.lib.R.id.progress);
		mprogress_message = (TextView) contentView.findViewById(R.id.progress_message);
		mprogress_percent = (TextView) contentView.findViewById(com.fly.lib.R.id.progress_percent);

		// Null entries add nothing to the total, and the progress bar counts KiB rather than
		// files, so totals past 2 GiB fit its int range.
		for (FileInfo mFileInfo : fileInfo) {
			if (mFileInfo != null) {
				TotalFileLen += mFileInfo.GetFileSize();
			}
		}

		// For example, a total of 10,485,760 bytes gives a max of 10240; a total under 1 KiB gives
		// a max of 0.
		mProgressBar.setMax((int) (TotalFileLen / 1024));
		mProgressBar.setProgress(0);
		// The first array entry must exist and be non-null, otherwise this line throws and
		// construction fails.
		mprogress_message.setText(fileInfo[ProgressCount].GetFullPath());

		mCrush = mActivity.getResources().getString(R.string.dialog_title_do_crush_delete);

		// Starts as "(0/N)", where N is the array length including any null entries.
		String mpercent = String.format(Locale.getDefault(), "(%d/%d)", ProgressCount, fileInfo.length);
		mprogress_percent.setText(mCrush + mpercent);

		Log.v(TAG, "FileCrushDialog");

	}

	private AlertDialog mProgressDialog;

	Thread mThread;

	/**
	 * Must be called on a thread with a Looper, because LocalHandler binds to it here. Nothing is
	 * overwritten until OK is pressed, and Cancel does nothing.
	 */
	public void show(FileCrushDialog_OnResultCb cb) {
		Log.v(TAG, "FileCrushDialog show");
		mOnResultCb = cb;

		mLocalHandler = new LocalHandler();

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		ProgressCount = 0;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.v(TAG, "FileCrushDialog onClick ok");
				mProgressDialog.show();
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
						Log.v(TAG, "FileCrushDialog run");
						long systemtime = System.currentTimeMillis();
						// Stop is checked before each file. ProgressCount also rises for paths
						// that no longer exist, because crushFile returns early for them, so the
						// count is of files visited.
						for(FileInfo m : FileList) {
							Log.v(TAG, "FileCrushDialog m.GetFullPath()" + m.GetFullPath());
							if (bIsForceStop) {
								break;
							}
							File mFile = new File(m.GetFullPath());
							if (mFile != null) {
								crushFile(mFile);
							}
							Log.v(TAG, "FileCrushDialog ");
							ProgressCount++;

							// throttle progress updates to at most one every 100 ms
							if ((System.currentTimeMillis() - systemtime) > 100) {
								// Removing any pending update before sending keeps at most one
								// message 1 in the queue.
								mLocalHandler.removeMessages(1);
								mLocalHandler.sendEmptyMessage(1);
								systemtime = System.currentTimeMillis();
							}
							Log.v(TAG, "FileCrushDialog sendmsg");
						}
						Log.v(TAG, "FileCrushDialog end for");
						// Message 2 is sent even after a stop, so the dialog always closes and the
						// callback always runs.
						mLocalHandler.sendEmptyMessage(2);
					}
				});
				mThread.start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setTitle(R.string.CrushFileWarnning);

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	boolean bIsForceStop;


	int ProgressCount;

	@SuppressLint("HandlerLeak")
	public class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "FileCrushDialog msg.what:" + msg.what);
			switch (msg.what) {
			case 1:

				// After the last file the count equals the length, so the shown index is clamped to
				// the last one to keep the array access in range (3 files: 3 becomes 2).
				int index = Math.min(ProgressCount, FileList.length - 1);
				String mpercent = String.format(Locale.getDefault(), "(%d/%d)", index, FileList.length);
				mprogress_percent.setText(mCrush + mpercent);
				mprogress_message.setText(FileList[index].GetFullPath());
				break;
			case 2:
				// Queued count updates are dropped first, so none of them can touch the views
				// after the dialog is dismissed.
				mLocalHandler.removeMessages(1);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				Log.v(TAG, "FileCrushDialog FileCrushResultcb:");

				if (mOnResultCb != null) {
					// Reports the number of files visited, which is below the length if the user
					// stopped early, together with the common path computed from FileList.
					mOnResultCb.FileCrushResultcb(ProgressCount,CommonFunc.CalculateCommonPath(FileList));
				}
				Log.v(TAG, "FileCrushDialog FileCrushResultcb end");
				break;
			}
		}
	}

	/**
	 * The file opens at offset 0, without truncating, and zeros are written over its own length.
	 * It then removes the media store row for the path and deletes the file. A stop mid-file still
	 * reaches the removal and deletion.
	 */
	private void crushFile(File f){
		if (f == null) return;
		if (!f.exists()) return;
		byte[] mBuffer = new byte[LENGTH];
		// The overwrite covers only the length read here, so the file's size is unchanged.
		long length = f.length();
		RandomAccessFile raf  = null;
        try {
            raf = new RandomAccessFile(f, "rw");

            while (length > 0 && (!bIsForceStop)) {
                // For a 614,400-byte file the writes are 262,144, 262,144 and 90,112 bytes, after
                // which length is -172,032 and the loop ends.
                if (length >= LENGTH) {
                    raf.write(mBuffer, 0, LENGTH);
                    CrushLen += LENGTH;
                } else {
                    raf.write(mBuffer, 0, (int) length);
                    CrushLen += length;
                }
                length -= LENGTH;
                // The bar shows cumulative KiB across all files, matching the max set in the
                // constructor.
                mProgressBar.setProgress((int) (CrushLen / 1024));
				if (bIsForceStop) break;
            }
            raf.close();
            raf = null;

			// Deletes the media store Files rows whose DATA column equals this absolute path.
			mActivity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?",
					new String[]{f.getAbsolutePath()});
			f.delete();
        } catch (IOException e) {
            Log.e("mxy", "crushFile exception is " +e.toString());
        }finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

}
