/*
 * Checks the category rules against real files placed in temporary folders, which Host.volume
 * registers as storage. StartRun scans that storage and Host.idle lets the background work finish.
 * names() then re-lists a category through startNormal, so every check sees the latest scan,
 * resync or saved order. One test also goes through the content resolver for search suggestions.
 */
package com.fenrivex.filemanager.providers;

import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_MUSIC;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_PACKAGE;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_PICTURE;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_TEXT;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_VIDEO;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_ZIP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.navigation.MyFileManager.FileOrder;
import com.fenrivex.filemanager.util.CommonFunc;
import com.selrelio.filemanager.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules the category page rests on: file types, skipped folders, resync, order, suggestions. */
@RunWith(RobolectricTestRunner.class)
public class CategoryRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	private static File put(File root, String path, int size, long time) throws Exception {
		File f = new File(root, path);
		// Writes a zero-filled file of the given size, creating any missing parent folders. The
		// modification time is in milliseconds, and 0 is used wherever order does not matter.
		FileUtils.writeByteArrayToFile(f, new byte[size]);
		f.setLastModified(time);
		return f;
	}

	private static String names(FilelistManager m, int type) {
		// startNormal runs on every call, so the list reflects the latest sync and the currently
		// saved order.
		m.startNormal(type, null);
		StringBuilder b = new StringBuilder();
		for (String p : m.GetWorkListFileString())
			b.append(new File(p).getName()).append(' ');
		return b.toString().trim();
	}

	@Test
	public void theExtensionGivesTheCategory() {
		// The case covers an upper-case extension ("a.JPG"), office formats that all map to text,
		// a name with no extension, an unknown extension, a dot that appears only in a folder
		// name, and a name that is only a dotted suffix. The last four all give 0.
		String[] names = { "a.JPG", "b.mp3", "c.mkv", "d.apk", "e.txt", "f.pdf", "g.docx", "h.pptx",
				"i.xlsx", "j.7z", "noext", "k.xyz", "/x.d/file", ".nomedia" };
		int[] types = { CATEGORY_ITEM_ID_PICTURE, CATEGORY_ITEM_ID_MUSIC, CATEGORY_ITEM_ID_VIDEO,
				CATEGORY_ITEM_ID_PACKAGE, CATEGORY_ITEM_ID_TEXT, CATEGORY_ITEM_ID_TEXT, CATEGORY_ITEM_ID_TEXT,
				CATEGORY_ITEM_ID_TEXT, CATEGORY_ITEM_ID_TEXT, CATEGORY_ITEM_ID_ZIP, 0, 0, 0, 0 };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], types[i], CommonFunc.getFileType(names[i]));
	}

	@Test
	public void hiddenCacheLogAndAppDataFoldersAreSkipped() {
		assertTrue(IgnoreDirectory.isNeedIgnore(new File("/s/.thumbnails")));
		// A hidden folder anywhere in the path excludes everything below it, so "/s/.a/b" is
		// skipped through its parent.
		assertTrue(IgnoreDirectory.isNeedIgnore(new File("/s/.a/b")));
		// Cache folders match regardless of case, as "Cache" shows.
		assertTrue(IgnoreDirectory.isNeedIgnore(new File("/s/x/Cache")));
		assertTrue(IgnoreDirectory.isNeedIgnore(new File("/s/MTKLOG")));
		// the storage root's Android/data, whatever root the class first saw
		File appData = new File(IgnoreDirectory.IgnoreDirPathMap.get(0).replace("/android/", "/Android/"));
		// The map entry is compared with "/android/" in lower case, so the test restores
		// "/Android/" to build the real folder name and check that it is still matched.
		assertTrue(appData.getPath(), IgnoreDirectory.isNeedIgnore(appData));
		// Only the data folder is excluded; its sibling "media" under the same Android folder is
		// not.
		assertFalse(IgnoreDirectory.isNeedIgnore(new File(appData.getParentFile(), "media")));
		assertFalse(IgnoreDirectory.isNeedIgnore(new File("/s/DCIM")));
	}

	@Test
	public void aResyncReplacesOnlyTheSyncedFolder() throws Exception {
		File root = tmp.newFolder("sd");
		put(root, "a/x.jpg", 1, 0);
		put(root, "a/sub/y.jpg", 1, 0);
		// "a2" shares the prefix "a", which checks that resyncing "a" does not drop entries of a
		// folder whose name merely starts the same way.
		put(root, "a2/z.jpg", 1, 0);
		Host.volume(root);
		FilelistManager m = new FilelistManager(context);
		m.StartRun();
		Host.idle();
		assertEquals("x.jpg y.jpg z.jpg", names(m, CATEGORY_ITEM_ID_PICTURE));

		new File(root, "a/x.jpg").delete();
		put(root, "a/w.jpg", 1, 0);
		put(root, "a/sub/v.jpg", 1, 0);
		// With false, only the files directly in "a" are replaced: x.jpg goes and w.jpg appears,
		// while the new a/sub/v.jpg is not picked up and y.jpg is kept.
		m.syncDir(new File(root, "a").getPath(), false, null);
		Host.idle();
		assertEquals("w.jpg y.jpg z.jpg", names(m, CATEGORY_ITEM_ID_PICTURE));

		// With true, the subfolders are rescanned too, so v.jpg appears and z.jpg in a2 is still
		// untouched.
		m.syncDir(new File(root, "a").getPath(), true, null);
		Host.idle();
		assertEquals("v.jpg w.jpg y.jpg z.jpg", names(m, CATEGORY_ITEM_ID_PICTURE));
		assertEquals(4, m.GetFileCount(CATEGORY_ITEM_ID_PICTURE));
		// The database holds exactly four rows under the root, so the repeated resyncs left no
		// duplicates behind.
		Cursor c = new FileListSQLiteOpenHelper(context).query(root.getPath(), null, 0, null, true);
		assertEquals(4, c.getCount());
		c.close();
	}

	@Test
	public void aResyncWhileTheCategoryIsListedBreaksNeitherSide() throws Exception {
		File root = tmp.newFolder("sd");
		// 2000 files make each resync last long enough for the listing loop below to run while it
		// is still in progress.
		for (int i = 0; i < 2000; i++)
			put(root, "docs/n" + i + ".txt", 1, 0);
		Host.volume(root);
		FilelistManager m = new FilelistManager(context);
		m.StartRun();
		Host.idle();
		// the page lists the category again while each resync replaces the folder's entries
		for (int k = 0; k < 15; k++) {
			m.syncDir(new File(root, "docs").getPath(), false, null);
			// The category is re-listed for as long as the resync runs. The final count of 2000
			// shows that no entries were lost or doubled on either side.
			while (m.isScaning())
				m.startNormal(CATEGORY_ITEM_ID_TEXT, null);
		}
		m.startNormal(CATEGORY_ITEM_ID_TEXT, null);
		assertEquals(2000, m.GetWorkingFileCount());
	}

	@Test
	public void theSavedOrderSortsAndTiesGoByName() throws Exception {
		File root = tmp.newFolder("sd");
		// b.txt is the smallest and newest file, while a.pdf and c.doc tie at 5 bytes, so any
		// order by size must break that tie by name.
		put(root, "b.txt", 1, 3000);
		put(root, "a.pdf", 5, 1000);
		put(root, "c.doc", 5, 2000);
		Host.volume(root);
		FilelistManager m = new FilelistManager(context);
		m.StartRun();
		Host.idle();
		// Indexed by FileOrder ordinal; ordinal 0 is plain name order.
		String[] expected = { "a.pdf b.txt c.doc", "b.txt a.pdf c.doc", "a.pdf c.doc b.txt", "c.doc a.pdf b.txt" };
		for (FileOrder o : FileOrder.values()) {
			// The saved order is read when names() calls startNormal.
			CommonFunc.saveCateoryOrder(context, o);
			assertEquals(o.name(), expected[o.ordinal()], names(m, CATEGORY_ITEM_ID_TEXT));
		}
	}

	@Test
	public void suggestionsMatchAnyPartOfTheNameWithTheTypeIcon() throws Exception {
		File root = tmp.newFolder("sd");
		put(root, "d/it's.txt", 1, 2000);
		put(root, "d/report.pdf", 1, 1000);
		Host.volume(root);
		FilelistManager m = new FilelistManager(context);
		m.StartRun();
		Host.idle();
		// The search text travels as the first selection argument. Column 1 of the result is the
		// file name and column 3 is an icon URI whose last segment is a drawable id.
		Uri uri = Uri.parse("content://" + RecentSearchesContentProvider.AUTHORITY + "/search_suggest_query?limit=50");
		// "T'S" must match "it's.txt", so the match ignores case and still works with an
		// apostrophe in the query. "port" matches the middle of "report.pdf".
		String[][] cases = { { "T'S", "it's.txt", "" + R.drawable.ic_txt_normal }, { "port", "report.pdf", "" + R.drawable.ic_pdf_normal } };
		for (String[] k : cases) {
			Cursor c = context.getContentResolver().query(uri, null, null, new String[] { k[0] }, null);
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(k[1], c.getString(1));
			assertEquals(k[2], Uri.parse(c.getString(3)).getLastPathSegment());
			c.close();
		}
		Cursor c = context.getContentResolver().query(uri, null, null, new String[] { "zzz" }, null);
		// A query with no match returns an empty cursor rather than null, so getCount can be
		// called on it.
		assertEquals(0, c.getCount());
		c.close();
	}
}
