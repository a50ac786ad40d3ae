/*
 * Opens folder_info.db through SQLiteOpenHelper after copying a bundled raw resource over the
 * app's database file, which happens every time an instance is constructed and before any
 * connection is opened. onCreate creates the dir_name table, keyed by path, only when it is
 * missing, and onUpgrade drops and recreates it.
 */
package com.fenrivex.filemanager.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selrelio.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FolderInfoDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "FolderInfoDBHelper";
	private static final String DATABASE_NAME = "folder_info.db";
	private final String dbDirPath;
	private static final int DATABASE_VERSION = 1;

	public static final String DB_TABLE = "dir_name";
	public static final String DB_COLUMN_PATH = "path";
	public static final String DB_COLUMN_NAME = "name";

	public FolderInfoDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// The parent directory of the database path with a trailing slash; the copy target is this
		// directory plus DATABASE_NAME.
		dbDirPath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

		// copy the bundled database over the app's database file
		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			File fileDir = new File(dbDirPath);
			if (!fileDir.exists()) {
				// mkdir creates only the last directory level.
				fileDir.mkdir();
			}

			inStream = context.getResources().openRawResource(
					R.raw.folder_info);
			outStream = new FileOutputStream(dbDirPath + DATABASE_NAME);
			byte[] buffer = new byte[1024];
			int cnt = 0;
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is written as it is read.
			while ((cnt = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, cnt);
			}
		} catch (IOException e) {
			Log.e(TAG, "Copy database exception is " + e.toString());
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (" + DB_COLUMN_PATH
				+ " TEXT PRIMARY KEY, " + DB_COLUMN_NAME + " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
	}
}
