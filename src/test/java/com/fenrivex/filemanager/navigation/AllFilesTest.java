/*
 * Drives the all-files page of FileManagerAppFrame over a temporary folder registered as the
 * storage volume. start and open build the activity and reach the volume, and the helpers tap,
 * long-press, type and read rows, dialogs, footer items and breadcrumbs by their visible text. The
 * later tests call MyFileManager, FileCrushDialog, ZipDialog and UnZipDialog directly. Media is
 * registered under the media authority so media-store deletes reach it, and its static gate lets a
 * test hold a worker inside such a delete. setUp gives each test a fresh root and a cleared gate.
 */
package com.fenrivex.filemanager.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.activities.GetContextActivity;
import com.fenrivex.filemanager.navigation.MyFileManager.FileOrder;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.Mode;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.util.FileCrushDialog;
import com.fenrivex.filemanager.util.FileHelper;
import com.fenrivex.filemanager.util.FileInfo;
import com.fenrivex.filemanager.util.UnZipDialog;
import com.fenrivex.filemanager.util.ZipDialog;
import com.selrelio.filemanager.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The jobs of the all-files page, run as a user runs them: from the main window's "all files"
 * tab on a volume over a real folder; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AllFilesTest {
	/**
	 * Each test gets a new folder; its "sd" subfolder becomes the volume root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private FileManagerAppFrame a;

	/** The device's media store: removals succeed; while a gate is set they wait for it. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it is shared by the test thread and any thread calling delete. Null means
		 * deletes return at once; a latch makes each delete block until it is counted down.
		 */
		static CountDownLatch gate;

		@Override
		public int delete(Uri uri, String where, String[] args) {
			try {
				if (gate != null) {
					gate.await();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that the calling thread can still see the
				// interruption.
				Thread.currentThread().interrupt();
			}
			// Reports 0 rows whether or not it waited; only when it returns matters to the tests.
			return 0;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// No media records exist, so queries get no cursor.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws IOException {
		root = tmp.newFolder("sd");
		// The gate is static, so a latch left by an earlier test would otherwise block this one.
		Media.gate = null;
		// "media" is the MediaStore authority, so the app's media-store calls resolve to Media.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/**
	 * Creates missing parent folders and fills the file with size bytes of 'x'. For example, size
	 * 10 gives "xxxxxxxxxx", which the crush test reads back.
	 */
	private File file(String path, int size) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		byte[] b = new byte[size];
		Arrays.fill(b, (byte) 'x');
		Files.write(f.toPath(), b);
		return f;
	}

	private File zip(String path, String entry, String text) throws IOException {
		File f = new File(root, path);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// One entry only; the entry name may hold a path, such as "in/e.txt".
			z.putNextEntry(new ZipEntry(entry));
			z.write(text.getBytes());
		}
		return f;
	}

	private void start() {
		// The volume must be set before the activity is built so that the page lists root.
		Host.volume(root);
		a = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
		Host.idle();
		// Navigation item 1 is the all-files tab. The idle calls let each fragment transaction and
		// list load finish before the next step.
		a.getActionBar().setSelectedNavigationItem(1);
		Host.idle();
	}

	/** Starts on the all-files tab and opens the volume. */
	private void open() {
		start();
		tap("本地存储");
	}

	private View page() {
		// Returns the view of the first NavigationListFragmant the activity holds.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof NavigationListFragmant) {
				return f.getView();
			}
		}
		throw new AssertionError("no all-files page");
	}

	private ListView list() {
		return (ListView) page().findViewById(R.id.list);
	}

	private String footerTexts() {
		return Host.texts(page().findViewById(R.id.natigation_footbar_menu));
	}

	/** The rows shown, "title|subtext" each, joined by ", ". */
	private String rows() {
		ListView l = list();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			// Host.texts joins a view's texts with "\n", so "a.txt\n<date> 10B" becomes
			// "a.txt|<date> 10B".
			b.append(i > 0 ? ", " : "").append(Host.texts(l.getChildAt(i)).trim().replace('\n', '|'));
		}
		return b.toString();
	}

	/** A row as the list shows it: name, modify date, detail. */
	private String entry(String path, String detail) {
		File f = new File(root, path);
		// The detail text is appended after a space, matching the row's subtext. For example, a
		// 10-byte a.txt gives "a.txt|" plus its formatted modify time plus " 10B".
		return f.getName() + "|" + Utils.createTimeFormat(f.lastModified()) + " " + detail;
	}

	private View row(String title) {
		ListView l = list();
		for (int i = 0; i < l.getChildCount(); i++) {
			// Matching title plus "\n" requires the whole first line to equal the title, so "a"
			// cannot match a row titled "a.txt".
			if (Host.texts(l.getChildAt(i)).startsWith(title + "\n")) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError(title + " not in " + rows());
	}

	private void tap(String title) {
		ListView l = list();
		View r = row(title);
		l.performItemClick(r, l.getPositionForView(r), 0);
		Host.idle();
	}

	private void press(String title) {
		ListView l = list();
		View r = row(title);
		// Calls the long-click listener directly with the row's own position, as a long press
		// would.
		l.getOnItemLongClickListener().onItemLongClick(l, r, l.getPositionForView(r), 0);
		Host.idle();
	}

	private static View find(View v, String text) {
		// Skips hidden subtrees, so items that are not on screen are never found.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth-first search that returns the first visible TextView whose text equals the given
		// text exactly.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** A tap on a view reaches the nearest clickable view that holds it. */
	private static void click(View v) {
		// Climbs from the text view to the first clickable ancestor, such as the footer item or
		// button holding the label.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Host.idle();
	}

	private static String dialogTexts() {
		return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps the item or button of that text in the latest dialog. */
	private static void choose(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError(text + " not in " + dialogTexts());
		}
		// Rows in a dialog list are not clickable themselves, so they go through the list's item
		// click; buttons go through click.
		if (v.getParent() instanceof ListView) {
			ListView l = (ListView) v.getParent();
			l.performItemClick(v, l.getPositionForView(v), 0);
			Host.idle();
		} else {
			click(v);
		}
	}

	/**
	 * The same mkdir_edit field serves both the new-folder and the rename dialogs in these tests.
	 */
	private static void type(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mkdir_edit)).setText(text);
	}

	/** Taps a footer item; the items past the first three are under "more". */
	private void footer(String text) {
		// First looks for a visible footer item with this text.
		View v = find(page().findViewById(R.id.natigation_footbar_menu), text);
		if (v != null) {
			click(v);
			return;
		}
		// Not visible, so the item must be under "更多"; tapping it opens a popup menu.
		click(find(page().findViewById(R.id.natigation_footbar_menu), "更多"));
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		Menu m = pm.getMenu();
		for (int i = 0; i < m.size(); i++) {
			if (text.contentEquals(m.getItem(i).getTitle())) {
				// The popup's listener is fired for the item whose title matches.
				shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(m.getItem(i));
				Host.idle();
				return;
			}
		}
		throw new AssertionError(text + " not in the footer");
	}

	private void crumb(String name) {
		// Breadcrumbs live in dir_container, one text per level, starting with 所有文件.
		click(find(page().findViewById(R.id.dir_container), name));
	}

	private void back() {
		// Sends both key-down and key-up, as a real back press does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	private boolean shown(String text) {
		// Searches every dialog Robolectric recorded as shown, so a progress dialog that has
		// already closed still counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (Host.texts(d.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	private Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only in the object's own class, not its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private Drawable icon(String title) {
		return ((ImageView) row(title).findViewById(R.id.hw_drawable)).getDrawable();
	}

	private Drawable.ConstantState res(int id) {
		// Drawables loaded from the same resource share one ConstantState, so comparing these
		// tells whether a row still shows its default icon.
		return a.getResources().getDrawable(id).getConstantState();
	}

	@Test
	public void browse() throws Exception {
		file("b.txt", 2048);
		file("a.txt", 10);
		file(".secret", 1);
		file("DCIM/Camera/p.jpg", 1);
		new File(root, "Empty").mkdir();
		start();
		// The volume row counts 5 items. That count includes .secret, even though the hidden file
		// is not listed once the volume is opened.
		assertEquals("本地存储|" + Utils.createTimeFormat(root.lastModified()) + " 5项", rows());
		tap("本地存储");
		// Folders come first, then files by name. DCIM holds one entry ("1项"), Empty shows 空文件夹,
		// 10 bytes show as 10B and 2048 bytes as 2.00KB.
		assertEquals(entry("DCIM", "1项") + ", " + entry("Empty", "空文件夹") + ", " + entry("a.txt", "10B") + ", "
				+ entry("b.txt", "2.00KB"), rows());
		// Only DCIM gets a subtitle on its title view; a plain folder has none.
		assertEquals("相机照片", field(row("DCIM").findViewById(R.id.hw_text), "mSubTitle"));
		assertNull(field(row("Empty").findViewById(R.id.hw_text), "mSubTitle"));

		tap("DCIM");
		tap("Camera");
		assertEquals(entry("DCIM/Camera/p.jpg", "1B"), rows());
		// The breadcrumb path runs from 所有文件 through the volume down to Camera.
		assertEquals("所有文件\n本地存储\nDCIM\nCamera\n", Host.texts(page().findViewById(R.id.dir_container)));
		crumb("DCIM");
		assertEquals(entry("DCIM/Camera", "1项"), rows());
		// The first back returns to the volume folder, whose first row is DCIM. The second returns
		// to the volume list.
		back();
		assertTrue(rows(), rows().startsWith("DCIM|"));
		back();
		assertTrue(rows(), rows().startsWith("本地存储|"));
		tap("本地存储");
		tap("DCIM");
		// Tapping the top crumb jumps straight from DCIM to the volume list.
		crumb("所有文件");
		assertTrue(rows(), rows().startsWith("本地存储|"));

		tap("本地存储");
		tap("Empty");
		// An empty folder shows the noitemhint text.
		TextView hint = (TextView) page().findViewById(R.id.noitemhint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("没有文件", hint.getText().toString());
	}

	@Test
	public void iconsAndThumbnails() throws Exception {
		file("a.txt", 10);
		// Writes a real 300×200 PNG so the page can decode a thumbnail from it.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(root, "b.png"));
		// Robolectric's metadata retriever returns this bitmap as the frame of c.mp4.
		ShadowMediaMetadataRetriever.addFrame(file("c.mp4", 100).getAbsolutePath(), -1,
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		Properties p = new Properties();
		// Robolectric's test config names the app's own resource APK, which is copied in as a
		// readable d.apk.
		p.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		Files.copy(new File(p.getProperty("android_resource_apk")).toPath(), new File(root, "d.apk").toPath());
		open();
		// A further idle lets thumbnail loading finish before the icons are read.
		Host.idle();
		// The text file keeps its stock icon, while the image, the video and the APK must each
		// have been replaced by something else.
		assertEquals(res(R.drawable.ic_txt_normal), icon("a.txt").getConstantState());
		assertNotEquals(res(R.drawable.ic_photo_normal), icon("b.png").getConstantState());
		assertNotEquals(res(R.drawable.ic_video_normal), icon("c.mp4").getConstantState());
		assertNotEquals(res(R.drawable.ic_apk_normal), icon("d.apk").getConstantState());
		// The PNG thumbnail is scaled to the hw_drawable_width dimension.
		assertEquals((int) a.getResources().getDimension(R.dimen.hw_drawable_width),
				((android.graphics.drawable.BitmapDrawable) icon("b.png")).getBitmap().getWidth());
	}

	@Test
	public void openFileViewsItAndUnzipsArchivesIntoAPickedFolder() throws Exception {
		File txt = file("a.txt", 10);
		zip("z.zip", "in/e.txt", "hello");
		new File(root, "out").mkdir();
		open();
		tap("a.txt");
		// Tapping a plain file starts a view intent with the file's URI and a text/plain type.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(txt), view.getData());
		assertEquals("text/plain", view.getType());

		tap("z.zip");
		// Tapping an archive starts nothing; the footer turns into a folder picker with 取消 and 解压.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("取消\n解压\n", footerTexts());
		tap("out");
		footer("解压");
		Host.idle();
		// Entries keep their paths, so in/e.txt lands under the picked out folder.
		assertEquals("hello", new String(Files.readAllBytes(new File(root, "out/in/e.txt").toPath())));
		// After the unzip, the footer is back to its normal items, which start with 排序.
		assertTrue(footerTexts(), footerTexts().startsWith("排序"));
	}

	@Test
	public void getContentReturnsTheTappedFile() throws Exception {
		File txt = file("a.txt", 10);
		Host.volume(root);
		GetContextActivity g = Robolectric.buildActivity(GetContextActivity.class,
				new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")).setup().get();
		Host.idle();
		ListView l = (ListView) g.findViewById(R.id.list);
		// The first item click opens the volume, the only row; the second picks a.txt, which then
		// heads the list.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Host.idle();
		assertTrue(Host.texts(l), Host.texts(l).startsWith("a.txt\n"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		// Picking the file sets RESULT_OK with its URI and finishes the activity.
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		assertEquals(Uri.fromFile(txt), shadowOf(g).getResultIntent().getData());
		assertTrue(g.isFinishing());
	}

	@Test
	public void newFolder() throws Exception {
		open();
		footer("新建文件夹");
		// The dialog opens prefilled with the default name 新建文件夹.
		assertEquals("新建文件夹", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mkdir_edit)).getText().toString());
		type("docs");
		choose("确定");
		assertTrue(new File(root, "docs").isDirectory());
		assertEquals(entry("docs", "空文件夹"), rows());
		footer("新建文件夹");
		// A name of only spaces is rejected with a toast, and so is a name that already exists.
		type("  ");
		choose("确定");
		assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast());
		footer("新建文件夹");
		type("docs");
		choose("确定");
		assertEquals("文件夹已存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressRenameAndDetails() throws Exception {
		File f = file("a.txt", 10);
		file("b.txt", 10);
		open();
		press("a.txt");
		// A file's menu has nine items, including 粉碎 and 分享.
		assertEquals("重命名\n详情\n粉碎\n复制\n剪切\n删除\n分享\n压缩\n取消\n", dialogTexts());
		choose("详情");
		// Details list the full path, then the size label, then 10B.
		assertTrue(dialogTexts(), dialogTexts().contains(f.getAbsolutePath() + "\n大小\n10B\n"));
		choose("知道了");
		press("a.txt");
		choose("重命名");
		Dialog first = ShadowDialog.getLatestDialog();
		type(" ");
		choose("确定");
		// A blank name closes the first dialog and opens a new one titled with the old name and
		// prefilled with it.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertEquals("重命名 a.txt\na.txt\n取消\n确定\n", dialogTexts());
		type("b.txt");
		choose("确定");
		assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast());
		press("a.txt");
		choose("重命名");
		// The name holds a folder that does not exist, so the rename fails with a toast.
		type("no/such");
		choose("确定");
		assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
		press("a.txt");
		choose("重命名");
		type("c.txt");
		choose("确定");
		assertFalse(f.exists());
		// After the rename to c.txt, the list is b.txt then c.txt.
		assertEquals(entry("b.txt", "10B") + ", " + entry("c.txt", "10B"), rows());
	}

	@Test
	public void longPressCrushZerosTheContentThenDeletes() throws Exception {
		File f = file("b.txt", 300000);
		// A hard link outside the volume shares the file's content, so after the crush deletes
		// b.txt the link shows what was written over it: 300000 zero bytes.
		File link = new File(tmp.getRoot(), "link");
		Files.createLink(link.toPath(), f.toPath());
		open();
		press("b.txt");
		choose("粉碎");
		assertEquals("粉碎后文件无法恢复，确定粉碎？\n取消\n确定\n", dialogTexts());
		choose("确定");
		Host.idle();
		assertFalse(f.exists());
		assertArrayEquals(new byte[300000], Files.readAllBytes(link.toPath()));
		assertEquals("", rows());
	}

	@Test
	public void longPressCopyCutShareZipDelete() throws Exception {
		File f = file("a.txt", 10);
		file("dir/x.txt", 10);
		new File(root, "out").mkdir();
		open();
		press("dir");
		// A folder's menu has seven items, without 粉碎 and 分享.
		assertEquals("重命名\n详情\n复制\n剪切\n删除\n压缩\n取消\n", dialogTexts());
		choose("剪切");
		tap("out");
		footer("粘贴");
		assertTrue(new File(root, "out/dir/x.txt").exists());
		// Cut and paste moves the whole tree and removes the source; copy and paste leaves the
		// source in place.
		assertFalse(new File(root, "dir").exists());
		crumb("本地存储");
		press("a.txt");
		choose("复制");
		tap("out");
		footer("粘贴");
		assertTrue(new File(root, "out/a.txt").exists() && f.exists());

		crumb("本地存储");
		press("a.txt");
		choose("分享");
		// Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the file as
		// its stream.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
		press("a.txt");
		choose("压缩");
		// Compressing one file writes a zip named after it, a.zip, beside it.
		try (ZipFile z = new ZipFile(new File(root, "a.zip"))) {
			assertEquals(10, z.getEntry("a.txt").getSize());
		}
		press("a.txt");
		choose("删除");
		choose("确定");
		assertFalse(f.exists());
		// out holds dir and a.txt, so it shows 2项; a.zip shows its byte length.
		assertEquals(entry("out", "2项") + ", " + entry("a.zip", new File(root, "a.zip").length() + "B"), rows());
	}

	@Test
	public void copyAndCutThroughSelectAndPaste() throws Exception {
		file("a.txt", 10);
		file("b.txt", 20);
		new File(root, "out").mkdir();
		open();
		// The first footer tap enters select mode, the row taps select files, and the second tap
		// on the same item confirms; the footer then shows only 取消 and 粘贴.
		footer("复制");
		tap("a.txt");
		tap("b.txt");
		footer("复制");
		assertEquals("取消\n粘贴\n", footerTexts());
		tap("out");
		footer("粘贴");
		// The copy progress dialog was shown at some point, even if it has closed by now.
		assertTrue(shown("正在复制"));
		assertEquals(entry("out/a.txt", "10B") + ", " + entry("out/b.txt", "20B"), rows());
		crumb("本地存储");
		footer("剪切");
		tap("a.txt");
		footer("剪切");
		tap("out");
		footer("粘贴");
		assertTrue(shown("正在移动"));
		assertFalse(new File(root, "a.txt").exists());
		// out already holds a.txt, so the moved file takes the free name "a (1).txt".
		assertTrue(new File(root, "out/a (1).txt").exists());
		assertTrue(footerTexts(), footerTexts().startsWith("排序"));
	}

	@Test
	public void cancelStopsACopy() throws Exception {
		File fifo = new File(root, "p");
		// Needs a system with mkfifo. Reading the pipe blocks until a writer opens it, which holds
		// the copy on p.
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		file("q.txt", 10);
		new File(root, "out").mkdir();
		open();
		footer("复制");
		tap("p");
		tap("q.txt");
		footer("复制");
		tap("out");
		footer("粘贴");
		// Tapping 取消 in the progress dialog while the copy is stuck switches it to 正在取消….
		choose("取消");
		assertEquals("正在取消…\n", dialogTexts());
		try (FileOutputStream w = new FileOutputStream(fifo)) {
			w.write(new byte[10]);
		}
		Host.idle();
		// Writing to the pipe unblocks the copy. Afterwards out must be empty: no part of p and no
		// q.txt.
		assertArrayEquals(new String[0], new File(root, "out").list());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(footerTexts(), footerTexts().startsWith("排序"));
	}

	@Test
	public void deleteShareAndZipThroughSelect() throws Exception {
		file("a.txt", 10);
		file("b.png", 10);
		file("c.txt", 10);
		open();
		footer("分享");
		tap("a.txt");
		tap("b.png");
		footer("分享");
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("*/*", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		footer("压缩");
		tap("a.txt");
		tap("c.txt");
		footer("压缩");
		// A multi-file zip is named after the current folder, so it becomes sd.zip holding two
		// entries.
		try (ZipFile z = new ZipFile(new File(root, "sd.zip"))) {
			assertEquals(2, z.size());
		}
		footer("删除");
		tap("a.txt");
		tap("b.png");
		footer("删除");
		// Delete asks for confirmation; the progress dialog 正在删除 was shown afterwards.
		choose("确定");
		assertTrue(shown("正在删除"));
		assertEquals(entry("c.txt", "10B") + ", " + entry("sd.zip", new File(root, "sd.zip").length() + "B"), rows());
	}

	@Test
	public void selectModeCountsAndSelectsAll() throws Exception {
		file("a.txt", 10);
		file("b.txt", 10);
		open();
		footer("删除");
		View bar = a.getActionBar().getCustomView();
		TextView ok = (TextView) find(page().findViewById(R.id.natigation_footbar_menu), "删除");
		// The count lives in the action bar's custom view, and the confirm item stays disabled and
		// gray while nothing is selected.
		assertEquals("已选择0项\n", Host.texts(bar));
		assertFalse(ok.isEnabled());
		assertEquals(Color.GRAY, ok.getCurrentTextColor());
		tap("a.txt");
		assertEquals("已选择1项\n", Host.texts(bar));
		assertTrue(ok.isEnabled());
		// Select-all toggles: the first click selects both files, the second clears them and
		// disables the confirm item again.
		click(bar.findViewById(R.id.checkbox_select_all));
		assertEquals("已选择2项\n", Host.texts(bar));
		click(bar.findViewById(R.id.checkbox_select_all));
		assertEquals("已选择0项\n", Host.texts(bar));
		assertFalse(ok.isEnabled());
		assertEquals(Color.GRAY, ok.getCurrentTextColor());
		// Back leaves select mode and restores the normal footer.
		back();
		assertTrue(footerTexts(), footerTexts().startsWith("排序"));
	}

	@Test
	public void sortAndHiddenFilesAreSavedAndApplied() throws Exception {
		file("b.txt", 5);
		file("a.txt", 10);
		file(".h", 1);
		open();
		footer("排序");
		// The sort dialog opens with 按名称, position 0, checked.
		assertEquals(0, ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "按名称")
				.getParent()).getCheckedItemPosition());
		choose("按大小");
		// By size, b.txt (5 bytes) comes before a.txt (10 bytes).
		assertEquals(entry("b.txt", "5B") + ", " + entry("a.txt", "10B"), rows());
		// The choice is stored as "size" under FileOrder in the MyFileManager preferences, as
		// ShowHidden is below.
		assertEquals("size", a.getSharedPreferences("MyFileManager", Context.MODE_PRIVATE).getString("FileOrder", null));
		footer("显示隐藏文件");
		// The 1-byte .h joins the list and sorts first by size.
		assertEquals(entry(".h", "1B") + ", " + entry("b.txt", "5B") + ", " + entry("a.txt", "10B"), rows());
		assertTrue(a.getSharedPreferences("MyFileManager", Context.MODE_PRIVATE).getBoolean("ShowHidden", false));
		footer("不显示隐藏文件");
		assertEquals(entry("b.txt", "5B") + ", " + entry("a.txt", "10B"), rows());
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		// Down at y=50, then a move and an up at y=150: a 100-pixel drag down on the list, which
		// reveals the search row above the files.
		for (int[] m : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_UP, 150 } }) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
		Host.idle();
	}

	private void search(String text) {
		((SearchView) a.getActionBar().getCustomView().findViewById(R.id.Serachbar_view)).setQuery(text, false);
		Host.idle();
	}

	@Test
	public void searchFiltersTheFolder() throws Exception {
		file("apple.txt", 1);
		file("banana.txt", 1);
		open();
		pullDown();
		assertTrue(rows(), rows().startsWith("搜索, apple.txt|"));
		// The search row is checked by both a long press and a tap.
		press("搜索");
		click(row("搜索"));
		search("AN");
		// "AN" matches banana but not apple, so the filter ignores case.
		assertEquals(entry("banana.txt", "1B"), rows());
		search("zz");
		assertEquals("没有搜索到文件", ((TextView) page().findViewById(R.id.noitemhint)).getText().toString());
		// Back leaves search and shows the whole folder again.
		back();
		assertEquals(entry("apple.txt", "1B") + ", " + entry("banana.txt", "1B"), rows());
		pullDown();
		click(row("搜索"));
		search("zz");
		// Leaving search by a breadcrumb also restores the folder and puts the action bar back in
		// tab mode.
		crumb("本地存储");
		assertEquals(entry("apple.txt", "1B") + ", " + entry("banana.txt", "1B"), rows());
		assertEquals(android.app.ActionBar.NAVIGATION_MODE_TABS, a.getActionBar().getNavigationMode());
	}

	@Test
	public void callsFromOtherPages() throws Exception {
		File f = file("a.txt", 10);
		new File(root, "dir").mkdir();
		start();
		// Another page hands over paths to paste, and the frame then reports them as selected in
		// copy mode.
		a.listLocalPathPaste(null, Mode.paste, SelectMode.copy, new String[] { f.getPath() });
		Host.idle();
		assertEquals(Arrays.asList(f), a.getSelectedFiles());
		assertEquals(SelectMode.copy, a.getSelectedMode());
		// Setting the same mode keeps the selection. After setCrossSelectedMode, setting copy
		// clears it to null.
		a.setSelectedMode(SelectMode.copy);
		assertEquals(Arrays.asList(f), a.getSelectedFiles());
		a.setCrossSelectedMode();
		a.setSelectedMode(SelectMode.copy);
		assertNull(a.getSelectedFiles());
		// A cut handed over this way is pasted from the page's footer, moving a.txt into dir.
		a.listLocalPathPaste(null, Mode.paste, SelectMode.cut, new String[] { f.getPath() });
		Host.idle();
		tap("本地存储");
		tap("dir");
		footer("粘贴");
		assertFalse(f.exists());
		assertEquals(entry("dir/a.txt", "10B"), rows());

		final File[] got = new File[1];
		// Asks the page to pick a folder for a listener; the footer then offers 取消 and 下载.
		assertTrue(a.listLocalPath(new MyFileManager.FileListener() {
			@Override
			public void onFile(File file) {
				got[0] = file;
			}
		}));
		assertEquals("取消\n下载\n", footerTexts());
		crumb("本地存储");
		footer("下载");
		// 下载 at the volume level reports the volume root folder.
		assertEquals(root, got[0]);
	}

	// The rules the jobs rest on.

	private MyFileManager fm() {
		// Sets root as the volume, lets the manager reload, and opens the first entry of the
		// volume list, which is the volume root.
		Host.volume(root);
		MyFileManager fm = MyFileManager.getFm();
		fm.onResume();
		fm.openFolder(fm.getFiles()[0]);
		return fm;
	}

	private static String names(File[] files) {
		StringBuilder b = new StringBuilder();
		for (File f : files) {
			b.append(f.getName()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void foldersComeFirstThenTheOrderThenTheName() throws Exception {
		file("c.txt", 30).setLastModified(3000000);
		file("b.txt", 10).setLastModified(1000000);
		file("z.png", 10).setLastModified(2000000);
		new File(root, "B").mkdir();
		new File(root, "a").mkdir();
		new File(root, "B").setLastModified(1000000);
		MyFileManager fm = fm();
		String[] expected = { "a B b.txt c.txt z.png", "a B b.txt z.png c.txt", "B a b.txt z.png c.txt",
				"a B z.png b.txt c.txt" };
		// expected is indexed by ordinal, so ordinals 0 to 3 must be name, size, date and type.
		// The loop runs in another order so no result is left from the previous pass. Folders
		// always lead: by size, b.txt and z.png (10 bytes each) break their tie by name before
		// c.txt (30). By date B (1000000) precedes a, which was just made.
		for (FileOrder o : new FileOrder[] { FileOrder.size, FileOrder.date, FileOrder.type, FileOrder.name }) {
			fm.saveOrder(o);
			assertEquals(o.toString(), expected[o.ordinal()], names(fm.getFiles()));
		}
	}

	@Test
	public void foldersOutsideTheVolumeAndGoneFoldersFallBack() throws Exception {
		new File(root, "d/e").mkdirs();
		MyFileManager fm = fm();
		// The temporary folder holds the volume, so it lies outside it: opening it fails and the
		// manager stays at the volume list, where mkDir also fails.
		assertFalse(fm.openFolder(tmp.getRoot()));
		assertTrue(fm.isCurrentRoot());
		assertFalse(fm.mkDir("x"));
		fm.openFolder(fm.getFiles()[0]);
		fm.openFolder(new File(root, "d/e"));
		assertTrue(new File(root, "d/e").delete());
		fm.saveShowHidden(true);
		// The current folder d/e was deleted, so the reload falls back to the volume root, not to
		// d.
		assertEquals(root.getPath(), fm.getCurrentDir().getPath());
		// Going up from the volume root reaches the volume list; going up from there fails.
		assertTrue(fm.goUpFolder());
		assertTrue(fm.isCurrentRoot());
		assertFalse(fm.goUpFolder());
		fm.openFolder(fm.getFiles()[0]);
		FileUtils.deleteDirectory(root);
		fm.saveShowHidden(false);
		// With the volume folder itself gone, a reload lists nothing.
		assertEquals(0, fm.getFiles().length);
	}

	private static class Done implements MyFileManager.FileProgressListener {
		/**
		 * Counts onProgressDone calls, one per finished operation, across all the operations a
		 * test runs.
		 */
		int done;

		@Override
		public void onPreProgressStart(SelectMode mode) {
		}

		@Override
		public void onProgress(File f, long processBytes, long totalBytes) {
		}

		@Override
		public void onProgress(File f, int count, int total) {
		}

		@Override
		public void onProgressDone() {
			done++;
		}
	}

	@Test
	public void copyTakesFreeNamesCutMovesTreesDeleteRemovesThem() throws Exception {
		file("t/a.txt", 3);
		file("t/u/b.txt", 4);
		MyFileManager fm = fm();
		Done l = new Done();
		LinkedList<File> sel = new LinkedList<File>(Arrays.asList(new File(root, "t")));
		assertTrue(fm.doCopyFiles(sel, l));
		Host.idle();
		assertTrue(fm.doCopyFiles(sel, l));
		Host.idle();
		// Copying t into its own folder twice makes "t (1)" and then "t (2)", each holding the
		// full tree.
		assertEquals(4, new File(root, "t (2)/u/b.txt").length());
		assertTrue(new File(root, "t (1)/a.txt").exists());
		fm.openFolder(new File(root, "t (1)"));
		// With "t (1)" open, the cut moves "t (2)" into it.
		assertTrue(fm.doCutFiles(new LinkedList<File>(Arrays.asList(new File(root, "t (2)"))), l));
		Host.idle();
		assertFalse(new File(root, "t (2)").exists());
		assertEquals(4, new File(root, "t (1)/t (2)/u/b.txt").length());
		assertTrue(fm.doDeleteFiles(new LinkedList<File>(Arrays.asList(new File(root, "t (1)"))), l));
		Host.idle();
		assertFalse(new File(root, "t (1)").exists());
		// Two copies, one cut and one delete give four completions.
		assertEquals(4, l.done);
		// An empty selection is refused with false.
		assertFalse(fm.doDeleteFiles(new LinkedList<File>(), l));
	}

	@Test
	public void aCancelBeforeTheWorkerRunsEndsTheOperation() throws Exception {
		File f = file("a.txt", 1);
		MyFileManager fm = fm();
		Done l = new Done();
		LinkedList<File> sel = new LinkedList<File>(Arrays.asList(f));
		// Each operation is started and then cancelled while the test holds fm's monitor. Each
		// cancelled operation must still report done, which gives 2 below.
		synchronized (fm) {
			assertTrue(fm.doDeleteFiles(sel, l));
			fm.cancelFileProcess();
		}
		Host.idle();
		synchronized (fm) {
			assertTrue(fm.doCopyFiles(sel, l));
			fm.cancelFileProcess();
		}
		Host.idle();
		assertEquals(2, l.done);
		assertTrue(fm.doDeleteFiles(sel, l));
		Host.idle();
		assertFalse(f.exists());
	}

	@Test
	public void aCutStoppedEarlyKeepsWhatItDidNotMove() throws Exception {
		File fifo = new File(root, "p");
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		File q = file("q.txt", 10);
		new File(root, "out").mkdir();
		MyFileManager fm = fm();
		fm.openFolder(new File(root, "out"));
		Done l = new Done();
		assertTrue(fm.doCutFiles(new LinkedList<File>(Arrays.asList(fifo, q)), l));
		// Opening the writer lets the worker get past opening p. The cancel comes before any bytes
		// are written, so the move of p is stopped.
		try (FileOutputStream w = new FileOutputStream(fifo)) {
			fm.cancelFileProcess();
			w.write(new byte[10]);
		}
		Host.idle();
		// Only the one done call: neither p nor q.txt has left its place.
		assertEquals(1, l.done);
		assertTrue(q.exists() && fifo.exists());
	}

	@Test
	public void crushStopHaltsBeforeTheNextFile() throws Exception {
		File f1 = file("1.txt", 10);
		File f2 = file("2.txt", 10);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The gate makes the media-store delete wait, giving the test time to tap 停止 after 确定.
		Media.gate = new CountDownLatch(1);
		new FileCrushDialog(act, new FileInfo[] { new FileInfo(FileHelper.createFileSystemObject(f1), 0),
				new FileInfo(FileHelper.createFileSystemObject(f2), 0) }).show(null);
		choose("确定");
		choose("停止");
		Media.gate.countDown();
		Host.idle();
		assertFalse(f1.exists());
		// After the release, 1.txt is gone, but 2.txt keeps its ten 'x' bytes untouched.
		assertEquals("xxxxxxxxxx", new String(Files.readAllBytes(f2.toPath())));
	}

	@Test
	public void zipNamesFreelyAndUnzipExtracts() throws Exception {
		File f = file("a.txt", 3);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// An existing a.zip makes the zip dialog pick "a(1).zip", with no space, unlike the copy's
		// "a (1).txt".
		file("a.zip", 1);
		new ZipDialog(act, new LinkedList<File>(Arrays.asList(f)), root.getPath()).show();
		Host.idle();
		try (ZipFile z = new ZipFile(new File(root, "a(1).zip"))) {
			assertEquals(3, z.getEntry("a.txt").getSize());
		}
		// Unzipping into t, which does not exist yet, creates it.
		new UnZipDialog(act, new File(root, "a(1).zip").getPath(), new File(root, "t").getPath()).show();
		Host.idle();
		assertEquals("xxx", new String(Files.readAllBytes(new File(root, "t/a.txt").toPath())));
		// Unzipping a file that is not a zip ends in the 压缩出错 toast.
		new UnZipDialog(act, f.getPath(), root.getPath()).show();
		Host.idle();
		assertEquals("压缩出错", ShadowToast.getTextOfLatestToast());
	}
}
