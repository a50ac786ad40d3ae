/*
 * Exercises the category tab of the main window over a temporary storage folder. It covers
 * per-category counts, listing and opening files, sorting, pull-down search, and selection modes
 * for copy, cut, delete and share. It also covers long-press actions, search suggestions built
 * from the scan, and the marking of saved app directories. Helpers find views by visible text or
 * by class, click them and then call Host.idle, and they read dialogs and popup menus from
 * Robolectric's shadows. Files must be put before start runs, because start builds the activity.
 * The h1000dp qualifier gives a tall screen, so more list rows are laid out as child views for the
 * helpers to read.
 */
package com.fenrivex.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperation;
import com.fenrivex.filemanager.navigation.AllFilesTest;
import com.fenrivex.filemanager.navigation.MyFileManager.FileOrder;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.util.CommonFunc;
import com.selrelio.filemanager.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The category page's jobs, run from the main window's tab 0 over a real folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoryPageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private FileManagerAppFrame a;

	/**
	 * Writes size zero bytes and creates any missing parent folders. start writes 10 bytes per
	 * file, which later shows as 10B.
	 */
	private File put(String path, int size) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		FileUtils.writeByteArrayToFile(f, new byte[size]);
		return f;
	}

	private String ls(String dir) {
		// Sorted because File.list returns names in no fixed order. A missing folder gives null
		// and fails here.
		String[] names = new File(root, dir).list();
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	private void start(String... files) throws Exception {
		// Tests that put files before calling start create root themselves, and start then reuses
		// that root.
		if (root == null)
			root = tmp.newFolder("sd");
		for (String p : files)
			put(p, 10);
		// The volume is registered only after the files exist, so the first scan sees them.
		Host.volume(root);
		a = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
		Host.idle();
	}

	private View page() {
		return a.findViewById(R.id.category_subtypes_id);
	}

	/**
	 * A depth-first search for the first visible TextView with exactly this text. Subtrees that
	 * are not visible are skipped.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/**
	 * Unlike the text search, this search also looks inside views that are not visible.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T r = find(((ViewGroup) v).getChildAt(i), type);
			if (r != null)
				return r;
		}
		return null;
	}

	private static View button(View scope, String text) {
		View v = find(scope, text);
		// On failure, the message lists every visible text in the scope to show what was actually
		// there.
		assertTrue(text + " in\n" + Host.texts(scope), v != null);
		return v;
	}

	private View button(String text) {
		return button(page(), text);
	}

	private void tap(String text) {
		button(text).performClick();
		Host.idle();
	}

	private ListView categories() {
		return (ListView) a.findViewById(R.id.pinnedListView);
	}

	private ListView files() {
		return (ListView) a.findViewById(R.id.subtypes_listView_id);
	}

	private void open(int row) {
		// Clicks a category row by position. Judging from the files each test opens, 0 is
		// pictures, 1 is music and 4 is documents.
		categories().performItemClick(categories().getChildAt(row), row, row);
		Host.idle();
	}

	private String names() {
		// Takes the first TextView of each laid-out row, which is the file name. Rows scrolled off
		// screen are not included.
		StringBuilder b = new StringBuilder();
		ListView l = files();
		for (int i = 0; i < l.getChildCount(); i++)
			b.append(find(l.getChildAt(i), TextView.class).getText()).append(' ');
		return b.toString().trim();
	}

	private int row(String name) {
		ListView l = files();
		// Searches only the rows laid out as children. The child index equals the adapter position
		// only while the list starts at its first row.
		for (int i = 0; i < l.getChildCount(); i++)
			if (find(l.getChildAt(i), name) != null)
				return i;
		throw new AssertionError(name + " not in " + names());
	}

	private void tapFile(String name) {
		int i = row(name);
		files().performItemClick(files().getChildAt(i), i, i);
		Host.idle();
	}

	private void longPress(String name, String action) {
		int i = row(name);
		// Calls the long-click listener directly and then picks the action in the dialog it opens.
		files().getOnItemLongClickListener().onItemLongClick(files(), files().getChildAt(i), i, i);
		Host.idle();
		pick(action);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the entry with this text in the latest dialog's list. */
	private static void pick(String text) {
		// Matches each adapter item by its toString and clicks by position without a view. An
		// absent entry fails with its text.
		ListView l = find(dialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (text.equals(l.getAdapter().getItem(i).toString())) {
				l.performItemClick(null, i, i);
				Host.idle();
				return;
			}
		throw new AssertionError(text);
	}

	private static void press(String text) {
		find(dialog().getWindow().getDecorView(), text).performClick();
		Host.idle();
	}

	private void more(String text) {
		// Opens the More popup and fires the click listener for the item whose title matches. The
		// popup never has to be drawn.
		tap(a.getString(R.string.hw_more));
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < p.getMenu().size(); i++)
			if (text.equals(p.getMenu().getItem(i).getTitle().toString()))
				shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
		Host.idle();
	}

	private void back() {
		// Sends a full down-then-up pair, as a hardware key would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	private String title() {
		// The selection count shows in the action bar's custom view.
		return Host.texts(a.getActionBar().getCustomView()).trim();
	}

	/** Pastes on the all-files page, first opening the volume's folder dir unless it is null. */
	private void pasteInto(String dir) {
		// The pager must already be on the all-files page. The copy and cut actions are expected
		// to have moved it there.
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.appmain_viewpager)).getCurrentItem());
		ListView nav = (ListView) a.findViewById(R.id.list);
		if (dir != null) {
			// Opens the volume entry, then walks the rows until one begins with the folder name
			// followed by a newline, so that "dest" cannot match a longer name. A folder that is
			// never found ends in an error once the rows run out.
			nav.performItemClick(nav.getChildAt(0), 0, 0);
			Host.idle();
			int i = 0;
			while (!Host.texts(nav.getChildAt(i)).startsWith(dir + "\n"))
				i++;
			nav.performItemClick(nav.getChildAt(i), i, i);
			Host.idle();
		}
		// The paste button lives in the page two levels above the list.
		button((View) nav.getParent().getParent(), a.getString(R.string.ali_paste)).performClick();
		Host.idle();
	}

	@Test
	public void countsShowEachCategoryWithoutSkippedFolders() throws Exception {
		start("DCIM/a.jpg", "DCIM/b.PNG", "Music/s.mp3", "v.mp4", "x.apk", "doc.txt", "r.pdf", "z.zip",
				"other.xyz", "nm/.nomedia", "nm/c.jpg", "nm/sub/d.jpg", "cache/e.jpg", "x/MtkLog/f.mp3",
				".hid/g.jpg");
		// Expected counts: pictures 2 (a.jpg, and b.PNG despite its upper-case extension), music
		// 1, video 1, package 1, documents 2 (doc.txt and r.pdf), archives 1. Files under the
		// folder holding .nomedia (including its subfolder), cache, MtkLog and the hidden .hid are
		// not counted, nor is other.xyz. The last two rows carry no count.
		assertEquals("图片\n2\n音乐\n1\n视频\n1\n安装包\n1\n文档\n2\n压缩包\n1\n应用\n装机必备\n",
				Host.texts(categories()));
	}

	@Test
	public void aCategoryListsItsFilesWithIconsAndOpensThem() throws Exception {
		root = tmp.newFolder("sd");
		Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// b.png is a real 200 by 100 PNG, so it gets a thumbnail. a.jpg is ten zero bytes and gets
		// the type icon, which the test expects to differ from the thumbnail.
		try (FileOutputStream out = new FileOutputStream(put("p/b.png", 0))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start("p/a.jpg", "p/.h.jpg");
		open(0);
		// The hidden .h.jpg is left out while showing hidden files is off.
		assertEquals("a.jpg b.png", names());
		String sub = Host.texts(files().getChildAt(0));
		// A row's second line is size and modification time, as in 10B|yyyy-MM-dd HH:mm.
		assertTrue(sub, sub.matches("a\\.jpg\n10B\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n"));
		ImageView typeIcon = find(files().getChildAt(0), ImageView.class);
		ImageView thumb = find(files().getChildAt(1), ImageView.class);
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.hw_drawable_width),
				thumb.getDrawable().getIntrinsicWidth());
		assertNotSame(typeIcon.getDrawable(), thumb.getDrawable());

		tapFile("b.png");
		// Tapping a file starts ACTION_VIEW with the MIME type of its extension and the file's
		// path as data.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		assertEquals(new File(root, "p/b.png").getPath(), view.getData().getPath());

		// The category-browse button returns to the category list. Back from an open category must
		// do the same without finishing the activity.
		tap(a.getString(R.string.CategoryBrowse));
		assertEquals(View.VISIBLE, categories().getVisibility());
		open(0);
		back();
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, categories().getVisibility());

		// Once hidden files are shown, .h.jpg appears and sorts first by name.
		Preferences.savePreference(FileManagerSettings.SETTINGS_SHOW_HIDDEN, true, false);
		open(0);
		assertEquals(".h.jpg a.jpg b.png", names());
		back();
		// The documents category is empty here, so the no-item hint shows and the list becomes
		// INVISIBLE rather than GONE.
		open(4);
		TextView hint = (TextView) a.findViewById(R.id.subtypes_no_item_id);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(a.getString(R.string.No_item_display), hint.getText().toString());
		assertEquals(View.INVISIBLE, files().getVisibility());
	}

	@Test
	public void sortSavesTheCategoryOrderAndResorts() throws Exception {
		root = tmp.newFolder("sd");
		// The sizes run against name order so the two sorts can be told apart. By size the order
		// is y (10), z (20), x (30).
		put("d/x.txt", 30);
		put("d/y.txt", 10);
		put("d/z.txt", 20);
		start();
		open(4);
		assertEquals("x.txt y.txt z.txt", names());
		tap(a.getString(R.string.actions_menu_Sort));
		pick(a.getString(R.string.ali_order_size));
		assertEquals("y.txt z.txt x.txt", names());
		// The chosen order is saved for the category, and the dialog closes after the pick.
		assertEquals(FileOrder.size, CommonFunc.loadCateorySaved(a));
		assertFalse(dialog().isShowing());
	}

	/** Pulls the open category down and taps the search row it shows; returns the search box. */
	private SearchView pullDownAndSearch(int rows) {
		long t = SystemClock.uptimeMillis();
		// A downward drag of 110 pixels from the top of the list. Afterwards the list has one
		// extra row, the search row at position 0, which is tapped to open the search box.
		files().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		files().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
		files().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 120, 0));
		Host.idle();
		assertEquals(rows + 1, files().getAdapter().getCount());
		files().performItemClick(files().getChildAt(0), 0, 0);
		Host.idle();
		return find(a.getActionBar().getCustomView(), SearchView.class);
	}

	@Test
	public void pullingDownShowsSearchThatFiltersByName() throws Exception {
		start("m/Alpha.mp3", "m/beta.mp3");
		open(1);
		SearchView search = pullDownAndSearch(2);
		// Matching ignores case, so ALP finds Alpha.mp3.
		search.setQuery("ALP", false);
		Host.idle();
		assertEquals("Alpha.mp3", names());
		search.setQuery("zzz", false);
		Host.idle();
		TextView hint = (TextView) a.findViewById(R.id.subtypes_no_item_id);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(a.getString(R.string.No_item_Searched), hint.getText().toString());
		// Leaving search restores the full list, both tabs and tab navigation.
		a.getActionBar().getCustomView().findViewById(R.id.Searchbar_back).performClick();
		Host.idle();
		assertEquals("Alpha.mp3 beta.mp3", names());
		assertEquals(2, a.getActionBar().getTabCount());
		assertEquals(android.app.ActionBar.NAVIGATION_MODE_TABS, a.getActionBar().getNavigationMode());
	}

	@Test
	public void aRenameInTheSearchResultsKeepsThemFiltered() throws Exception {
		start("m/Alpha.mp3", "m/beta.mp3", "m/cat.mp3");
		open(1);
		SearchView search = pullDownAndSearch(3);
		// TA matches only beta. After the rename the results stay filtered and show beta2.mp3, not
		// the whole category.
		search.setQuery("TA", false);
		Host.idle();
		assertEquals("beta.mp3", names());
		longPress("beta.mp3", a.getString(R.string.actions_menu_rename));
		((EditText) dialog().findViewById(R.id.mkdir_edit)).setText("beta2.mp3");
		press(a.getString(R.string.ok));
		assertTrue(new File(root, "m/beta2.mp3").exists());
		assertEquals("beta2.mp3", names());
	}

	@Test
	public void copyAndCutHandTheChosenFilesToThePastePage() throws Exception {
		start("m/a.txt", "m/b.txt", "dest/keep.bin");
		open(4);
		tap(a.getString(R.string.actions_menu_Copy));
		// Entering copy mode selects nothing, so Copy stays disabled and gray until a file is
		// tapped.
		assertEquals("已选择0项", title());
		TextView copy = (TextView) button(a.getString(R.string.actions_menu_Copy));
		assertFalse(copy.isEnabled());
		assertEquals(Color.GRAY, copy.getCurrentTextColor());
		tapFile("a.txt");
		assertEquals("已选择1项", title());
		assertTrue(copy.isEnabled());
		// With one file chosen, Copy is enabled and takes the OK text color.
		assertEquals(a.getResources().getColor(R.color.button_text_color_ok), copy.getCurrentTextColor());
		tap(a.getString(R.string.actions_menu_Copy));
		// Copying keeps the source file, and the paste happens on the all-files page.
		pasteInto("dest");
		assertTrue(new File(root, "dest/a.txt").exists());
		assertTrue(new File(root, "m/a.txt").exists());

		a.getActionBar().setSelectedNavigationItem(0);
		Host.idle();
		// Cut lives in the More popup. Pasting without opening a folder lands in dest, which is
		// still open from the copy, and moves the file out of m.
		more(a.getString(R.string.actions_menu_Cut));
		tapFile("b.txt");
		tap(a.getString(R.string.actions_menu_Cut));
		pasteInto(null);
		assertTrue(new File(root, "dest/b.txt").exists());
		assertFalse(new File(root, "m/b.txt").exists());
	}

	@Test
	public void deleteAndShareActOnTheChosenFiles() throws Exception {
		start("d/a.txt", "d/b.txt", "d/c.txt");
		open(4);
		tap(a.getString(R.string.actions_menu_Delete));
		TextView delete = (TextView) button(a.getString(R.string.actions_menu_Delete));
		CheckBox all = find(a.getActionBar().getCustomView(), CheckBox.class);
		((View) all.getParent()).performClick();
		assertEquals("已选择3项", title());
		assertEquals(Color.RED, delete.getCurrentTextColor());
		((View) all.getParent()).performClick();
		assertEquals("已选择0项", title());
		assertFalse(delete.isEnabled());
		// Cancel leaves selection mode, so Sort is shown on the page again.
		tap(a.getString(R.string.cancel));
		button(a.getString(R.string.actions_menu_Sort));

		tap(a.getString(R.string.actions_menu_Delete));
		tapFile("a.txt");
		tapFile("b.txt");
		tap(a.getString(R.string.actions_menu_Delete));
		// The first line of the confirm dialog is the delete warning. OK removes a.txt and b.txt
		// both from disk and from the list.
		assertEquals(a.getString(R.string.DeleteFileWarnning), Host.texts(dialog().getWindow().getDecorView()).split("\n")[0]);
		press(a.getString(R.string.ok));
		assertEquals("[c.txt]", ls("d"));
		assertEquals("c.txt", names());

		more(a.getString(R.string.actions_menu_Share));
		tapFile("c.txt");
		tap(a.getString(R.string.actions_menu_Share));
		// Share starts a chooser whose wrapped SEND intent carries the file URI as its stream.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(root, "d/c.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		back();
		// Back on the category list, the documents count has dropped to 1 after the deletes.
		assertTrue(Host.texts(categories()).contains("文档\n1\n"));
	}

	@Test
	public void longPressActsOnOneFile() throws Exception {
		// The hidden .e.txt stays on disk throughout and is never listed.
		start("l/a.txt", "l/b.txt", "l/c.txt", "l/d.txt", "l/.e.txt");
		open(4);
		longPress("a.txt", a.getString(R.string.actions_menu_rename));
		((EditText) dialog().findViewById(R.id.mkdir_edit)).setText("r.txt");
		press(a.getString(R.string.ok));
		assertTrue(new File(root, "l/r.txt").exists());
		assertEquals("b.txt c.txt d.txt r.txt", names());

		longPress("r.txt", a.getString(R.string.actions_menu_Detail));
		String detail = Host.texts(dialog().getWindow().getDecorView());
		assertTrue(detail, detail.contains(new File(root, "l/r.txt").getPath()) && detail.contains("\n10B\n"));
		press(a.getString(R.string.ali_iknow));

		// Crush goes through MediaStore, so AllFilesTest.Media is registered as that authority's
		// provider first.
		Robolectric.setupContentProvider(AllFilesTest.Media.class, MediaStore.AUTHORITY);
		longPress("b.txt", a.getString(R.string.actions_menu_Crush));
		press(a.getString(R.string.ok));
		longPress("c.txt", a.getString(R.string.actions_menu_Delete));
		press(a.getString(R.string.ok));
		// Crush and delete each remove their file, while .e.txt remains.
		assertEquals("[.e.txt, d.txt, r.txt]", ls("l"));
		assertEquals("d.txt r.txt", names());

		longPress("d.txt", a.getString(R.string.actions_menu_Share));
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(root, "l/d.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress("d.txt", a.getString(R.string.actions_menu_Copy));
		// Long-press Copy or Cut sets the activity's selection mode and its single chosen file for
		// a later paste. The tab is switched back to 0 before the second long-press.
		assertEquals(SelectMode.copy, a.getSelectedMode());
		assertEquals("[" + new File(root, "l/d.txt") + "]", String.valueOf(a.getSelectedFiles()));
		a.getActionBar().setSelectedNavigationItem(0);
		Host.idle();
		longPress("r.txt", a.getString(R.string.actions_menu_Cut));
		assertEquals(SelectMode.cut, a.getSelectedMode());
		assertEquals("[" + new File(root, "l/r.txt") + "]", String.valueOf(a.getSelectedFiles()));
	}

	@Test
	public void theScanIsKeptForSearchSuggestions() throws Exception {
		root = tmp.newFolder("sd");
		// The two photos have different modification times. The suggestion query for PHOTO with
		// limit=1 returns only photo2.jpg, the later of the two, which shows the match ignores
		// case.
		put("a/photo1.jpg", 10).setLastModified(1000000000000L);
		put("b/photo2.jpg", 10).setLastModified(1500000000000L);
		start("b/note.txt");
		Cursor c = a.getContentResolver().query(
				Uri.parse("content://com.fenrivex.filemanager.providers.recentsearches/search_suggest_query?limit=1"),
				null, null, new String[] { "PHOTO" }, null);
		// Columns checked: 1 is the name, 2 the formatted time, 3 an icon URI ending in the
		// drawable id, 5 the path, and 6 the intent action.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("photo2.jpg", c.getString(1));
		assertEquals(CommonFunc.CreateTimeFormat_second(1500000000000L), c.getString(2));
		assertTrue(c.getString(3), c.getString(3).endsWith("/" + R.drawable.ic_photo_normal));
		assertEquals(new File(root, "b/photo2.jpg").getPath(), c.getString(5));
		assertEquals(Intent.ACTION_VIEW, c.getString(6));
		c.close();
	}

	@Test
	public void startMarksTheSavedAppDirectories() throws Exception {
		// DataOperation keeps the storage root of the first start in this test run.
		root = new File(DataOperation.SD_CARD_ROOT);
		put("tencent/x.bin", 1);
		new File(root, "empty").mkdirs();
		Host.volume(root);
		// Three saved directories, all with state unknown: one holds a file, one is empty and one
		// does not exist.
		for (String dir : new String[] { "/tencent", "/empty", "/gone" }) {
			AppScanMap m = new AppScanMap();
			java.lang.reflect.Field f = AppScanMap.class.getDeclaredField("DIR_NAME");
			f.setAccessible(true);
			f.set(m, dir);
			m.setSTATE("unknown");
			FileManagerApplication.getFinalDb().save(m);
		}
		try {
			// start reuses this root because root is already set.
			start();
			StringBuilder b = new StringBuilder();
			for (AppScanMap m : FileManagerApplication.getFinalDb().query(AppScanMap.class)) {
				java.lang.reflect.Field f = AppScanMap.class.getDeclaredField("STATE");
				f.setAccessible(true);
				b.append(m.getDIR_NAME()).append('=').append(f.get(m)).append(' ');
			}
			// After start, only the directory holding a file is enabled. The empty directory and
			// the missing one are disabled.
			assertEquals("/tencent=enable /empty=disable /gone=disable ", b.toString());
		} finally {
			// The root is shared across tests in the run, so the folders made here are removed
			// even when the test fails.
			FileUtils.deleteQuietly(new File(root, "tencent"));
			FileUtils.deleteQuietly(new File(root, "empty"));
		}
	}
}
