/*
 * Exercises AdapterDetailedList under Robolectric by rendering every position through getView and
 * comparing a one-line summary of each row's two text views with expected strings. The adapter
 * shows a header row ahead of the files, named after the app's folder or, for a root listing, the
 * home string. File positions therefore run one past the list. The tests also check its name
 * filter, always read after Host.idle(), and check that a recycled row keeps the APK icon once
 * pending work has run.
 */
package garratro.turboeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperationTest;
import com.selrelio.filemanager.R;

import garratro.turboeditor.adapter.AdapterDetailedList.FileDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.Properties;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdapterDetailedListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each row's name and detail, as the list shows them. */
	private static String rows(AdapterDetailedList adapter, ListView list) {
		StringBuilder b = new StringBuilder();
		// One view is reused for every position, as a ListView recycles rows, so getView must
		// rebind every field each time; a stale text would show up in the joined string.
		View convert = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			convert = adapter.getView(i, convert, list);
			b.append(((TextView) convert.findViewById(android.R.id.text1)).getText()).append(' ')
					.append(((TextView) convert.findViewById(android.R.id.text2)).getText()).append('|');
		}
		return b.toString();
	}

	@Test
	public void listsFilesUnderAHeaderAndFiltersByName() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		LinkedList<FileDetail> files = new LinkedList<FileDetail>();
		files.add(new FileDetail("Notes.txt", "1 KB", "2020-01-01", "/x/Notes.txt"));
		files.add(new FileDetail("photo.jpg", "2 KB", "2020-01-02", "/x/photo.jpg"));
		files.add(new FileDetail("sub", "-", "", "/x/sub"));
		// The bean gets DIR_NAME "tencent" and APP_ID "7", and "tencent" is what the expected
		// header row shows.
		AppScanMap app = DataOperationTest.bean(AppScanMap.class, "DIR_NAME", "tencent", "APP_ID", "7");
		// The third argument false gives a header named after the app's folder; true, as in the
		// root adapter below, gives the home string instead.
		AdapterDetailedList adapter = new AdapterDetailedList(a, files, false, app);
		list.setAdapter(adapter);
		String folder = a.getString(R.string.folder);
		// A file's detail reads as size, two tabs, then date, so "sub" with an empty date shows as
		// "-\t\t".
		assertEquals("tencent " + folder + "\t\t|Notes.txt 1 KB\t\t2020-01-01|photo.jpg 2 KB\t\t2020-01-02|sub -\t\t|",
				rows(adapter, list));
		// These read the caller's list after the adapter is built: its first element is expected
		// to be a folder, though Notes.txt was added first.
		assertEquals(true, files.getFirst().isFolder());
		assertEquals(false, files.get(1).isFolder());

		// Matching ignores case, so "NOTE" keeps only Notes.txt, and the header row drops out of
		// filtered results.
		adapter.getFilter().filter("NOTE");
		// Filter.filter works asynchronously, so pending work is run before the rows are read.
		Host.idle();
		assertEquals("Notes.txt 1 KB\t\t2020-01-01|", rows(adapter, list));
		// "o" matches inside names and keeps Notes.txt and photo.jpg but not sub.
		adapter.getFilter().filter("o");
		Host.idle();
		assertEquals("Notes.txt 1 KB\t\t2020-01-01|photo.jpg 2 KB\t\t2020-01-02|", rows(adapter, list));
		// An empty query brings the full list back with its header: three files plus one header
		// row make 4.
		adapter.getFilter().filter("");
		Host.idle();
		assertEquals(4, adapter.getCount());

		// A root listing with no files still shows its single header row.
		AdapterDetailedList root = new AdapterDetailedList(a, new LinkedList<FileDetail>(), true, app);
		assertEquals(a.getString(R.string.home) + " " + folder + "\t\t|", rows(root, list));
	}

	@Test
	public void aFilteredListGivesTheItemShownAtAPosition() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinkedList<FileDetail> files = new LinkedList<FileDetail>();
		files.add(new FileDetail("Notes.txt", "1 KB", "2020-01-01", "/x/Notes.txt"));
		files.add(new FileDetail("photo.jpg", "2 KB", "2020-01-02", "/x/photo.jpg"));
		AppScanMap app = DataOperationTest.bean(AppScanMap.class, "DIR_NAME", "tencent", "APP_ID", "7");
		AdapterDetailedList adapter = new AdapterDetailedList(a, files, false, app);
		adapter.getFilter().filter("photo");
		Host.idle();
		// After filtering, getItem indexes the filtered rows, so position 0 is photo.jpg with no
		// header ahead of it.
		assertEquals("photo.jpg", adapter.getItem(0).getName());
	}

	@Test
	public void aPictureRowReboundToAnApkKeepsTheApkIcon() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		File dir = tmp.newFolder();
		File png = new File(dir, "b.png");
		// A real 300x200 PNG gives the first row a picture that decodes.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		Properties p = new Properties();
		// The APK file named under android_resource_apk in the test configuration properties gives
		// the second row a real package to take an icon from.
		p.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File apk = new File(dir, "d.apk");
		Files.copy(new File(p.getProperty("android_resource_apk")).toPath(), apk.toPath());
		LinkedList<FileDetail> files = new LinkedList<FileDetail>();
		files.add(new FileDetail("b.png", "1 KB", "2020-01-01", png.getPath()));
		files.add(new FileDetail("d.apk", "1 KB", "2020-01-02", apk.getPath()));
		AppScanMap app = DataOperationTest.bean(AppScanMap.class, "DIR_NAME", "tencent", "APP_ID", "7");
		// With the header at position 0, b.png is row 1 and d.apk is row 2.
		AdapterDetailedList adapter = new AdapterDetailedList(a, files, true, app);
		View row = adapter.getView(1, null, list);
		// The same view is bound first to the picture, then to the APK, like a recycled row
		// scrolled to a new position.
		adapter.getView(2, row, list);
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		Drawable apkIcon = icon.getDrawable();
		assertNotNull(apkIcon);
		// Once pending work has run, the icon must still be the very same APK drawable, so nothing
		// queued by the earlier picture binding may replace it.
		Host.idle();
		assertSame(apkIcon, icon.getDrawable());
	}
}
