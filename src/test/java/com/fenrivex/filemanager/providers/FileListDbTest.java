/*
 * Checks FileListSQLiteOpenHelper's sync and query against rows built by hand with MatrixCursor,
 * and checks that FolderInfoDBHelper opens a database that already contains a row for "/DCIM".
 */
package com.fenrivex.filemanager.providers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListDbTest {

	private static MatrixCursor files(String dir, String... names) {
		MatrixCursor c = new MatrixCursor(FileListSQLiteOpenHelper.QUERY_COLUMNS);
		for (String n : names) {
			// Values follow the order of QUERY_COLUMNS, including the folder, the full path and,
			// at index 4, the name that names() reads.
			c.addRow(new Object[] { null, dir, dir + "/" + n, "1", n, 1L, 2L });
		}
		return c;
	}

	private static String names(Cursor c) {
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(c.getString(4)).append(' ');
		}
		// Closes the cursor so each query below can be passed straight in.
		c.close();
		return b.toString().trim();
	}

	@Test
	public void syncInsertsNewFilesAndDeletesGoneOnes() {
		FileListSQLiteOpenHelper db = new FileListSQLiteOpenHelper(RuntimeEnvironment.getApplication());
		db.sync("/s", files("/s/a", "x.jpg", "y.mp3"), true);
		assertEquals("x.jpg y.mp3", names(db.query("/s", null, 0, null, true)));

		// This second sync of the same root drops x.jpg, which is missing from the new rows, keeps
		// y.mp3 and inserts z.txt.
		db.sync("/s", files("/s/a", "y.mp3", "z.txt"), true);
		assertEquals("y.mp3 z.txt", names(db.query("/s", null, 0, null, true)));
		// The second argument narrows the result to names containing "z".
		assertEquals("z.txt", names(db.query("/s", "z", 0, null, true)));
		// With false, the first argument is taken as the folder to list instead of a storage root.
		assertEquals("y.mp3 z.txt", names(db.query("/s/a", null, 0, null, false)));
		assertEquals("y.mp3", names(db.query(null, null, 1, null, true)));
	}

	@Test
	public void folderInfoAnswersFromTheBundledDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new FolderInfoDBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM dir_name WHERE path = ?", new String[] { "/DCIM" });
		assertEquals(1, c.getCount());
		c.close();
	}
}
