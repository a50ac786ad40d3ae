/*
 * Exercises OnlineFilelistManager by feeding it entries built by entry() through addWorkingList,
 * then reading back the per-category lists, the search list, the selection counters and the path
 * sort. JUnit builds a new test instance for each test method, so each test starts with its own
 * empty manager in m. names() flattens a list into space-separated file names so that an expected
 * order can be written as one string.
 */
package com.fenrivex.filemanager.online;

import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_MAX;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_MUSIC;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_PACKAGE;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_PICTURE;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_Search;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_Select;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_TEXT;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_VIDEO;
import static com.fenrivex.filemanager.util.CommonIdDef.CATEGORY_ITEM_ID_ZIP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineFilelistManagerTest {
	private final OnlineFilelistManager m = new OnlineFilelistManager(RuntimeEnvironment.getApplication());

	private OnlineFileInfo entry(String path, boolean folder) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		// The name is the text after the last slash, so "/dir.x/file" yields "file". Folders get
		// type 0 instead of whatever getFileType would report for their path.
		return new OnlineFileInfo(path, "", 1, folder, false, 0, name, folder ? 0 : m.getFileType(path), false, false, null);
	}

	private static String names(List<OnlineFileInfo> list) {
		StringBuilder b = new StringBuilder();
		for (OnlineFileInfo f : list) {
			b.append(f.mfileName).append(' ');
		}
		// trim drops the trailing space, and an empty list gives "", which the case-sensitive
		// search check relies on.
		return b.toString().trim();
	}

	private void add(String... paths) {
		List<OnlineFileInfo> list = new ArrayList<OnlineFileInfo>();
		for (String p : paths) {
			list.add(entry(p, false));
		}
		m.addWorkingList(list);
	}

	@Test
	public void sortsEntriesIntoTypeListsAndSearchesThem() {
		// "/dir.x/file" has a dot only in its folder part, so it counts toward the total of 8 but
		// lands in none of the category lists checked below.
		add("/a.jpg", "/b.Mp3", "/.c.png", "/d.txt", "/e.zip", "/f.apk", "/g.mkv", "/dir.x/file");
		assertEquals(8, m.GetWorkingFileCount());
		// ".c.png" is still a picture despite the leading dot, and entries keep insertion order.
		// "b.Mp3" landing in music shows that the extension match ignores case.
		assertEquals("a.jpg .c.png", names(m.getFileList(CATEGORY_ITEM_ID_PICTURE)));
		assertEquals("b.Mp3", m.GetFileName(CATEGORY_ITEM_ID_MUSIC, 0));
		assertEquals("g.mkv d.txt f.apk e.zip", m.GetFileName(CATEGORY_ITEM_ID_VIDEO, 0) + " "
				+ m.GetFileName(CATEGORY_ITEM_ID_TEXT, 0) + " " + m.GetFileName(CATEGORY_ITEM_ID_PACKAGE, 0) + " "
				+ m.GetFileName(CATEGORY_ITEM_ID_ZIP, 0));
		// The picture list holds two entries, so index 2 is past the end and yields null instead
		// of throwing.
		assertNull(m.GetFileName(CATEGORY_ITEM_ID_PICTURE, 2));
		assertNull(m.getFileList(CATEGORY_ITEM_ID_MAX));
		// A name that is only an extension, such as ".mp3", gets type 0.
		assertEquals(0, m.getFileType(".mp3"));

		// Search is a case-sensitive substring match: "c." finds ".c.png", while "C." below finds
		// nothing.
		assertEquals(".c.png", names(m.SearchString(CATEGORY_ITEM_ID_PICTURE, "c.")));
		assertEquals("", names(m.SearchString(CATEGORY_ITEM_ID_PICTURE, "C.")));
		m.startSearch(CATEGORY_ITEM_ID_MUSIC);
		assertEquals("b.Mp3", names(m.getSearchList()));
	}

	@Test
	public void countsSelectionsAndSelectsAll() {
		add("/a.jpg", "/b.jpg", "/c.jpg");
		m.startSelect(CATEGORY_ITEM_ID_PICTURE);
		m.GetCurrentFileInfo(1).SetFileSelect(true);
		// Setting the flag alone does not change the counter, so SelectedAdd is called to count
		// the one row marked.
		m.SelectedAdd();
		assertEquals("b.jpg", names(Arrays.asList(m.GetSelectCurrentFileInfo())));
		m.SelectedAll();
		assertEquals(3, m.GetSelectCurrentFileInfo().length);
		// After SelectedAll has marked all three rows, one more SelectedAdd still leaves the count
		// at 3, the size of the list.
		m.SelectedAdd();
		assertEquals(3, m.GetSelectedCount());
		m.UnSelectedAll();
		m.SelectedDec();
		assertEquals(0, m.GetSelectCurrentFileInfo().length);
		m.SelectedAll();
		// startSelect starts a fresh selection: the count returns to 0 and the flags set by
		// SelectedAll are cleared.
		m.startSelect(CATEGORY_ITEM_ID_PICTURE);
		assertEquals(0, m.GetSelectedCount());
		assertEquals(false, m.GetCurrentFileInfo(0).GetFileSelect());
	}

	@Test
	public void hidesDotNamesUnlessTheSettingShowsThem() throws Exception {
		add("/a.jpg", "/.b.jpg");
		m.startNormal(CATEGORY_ITEM_ID_PICTURE);
		// After startNormal, both the Search id here and the Select id below return the list that
		// startNormal prepared, with dot-names filtered out.
		assertEquals("a.jpg", names(m.getFileList(CATEGORY_ITEM_ID_Search)));
		// The setting only takes effect on the next startNormal, which is why startNormal is
		// called again before the check.
		Preferences.savePreference(FileManagerSettings.SETTINGS_SHOW_HIDDEN, true, false);
		m.startNormal(CATEGORY_ITEM_ID_PICTURE);
		assertEquals("a.jpg .b.jpg", names(m.getFileList(CATEGORY_ITEM_ID_Select)));
	}

	@Test
	public void sortsByPathWithFoldersFirst() {
		List<OnlineFileInfo> list = new ArrayList<OnlineFileInfo>(Arrays.asList(entry("/b/z.txt", false),
				entry("/c", true), entry("/a/Y.txt", false), entry("/A/d", true)));
		// Folders come first, then files, each ordered by full path: "/A/d" before "/c", and
		// "/a/Y.txt" before "/b/z.txt".
		m.sortByFullPath(list);
		assertEquals("d c Y.txt z.txt", names(list));
	}
}
