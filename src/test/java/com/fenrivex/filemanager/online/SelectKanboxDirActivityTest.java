/*
 * Drives SelectKanboxDirActivity against a temporary folder that the "kanbox.root" system property
 * names as its storage root. The folder holds a.txt and the subfolders x and y. pickY starts the
 * picker for /a.txt with a copy or move type, checks that only the two folders are listed, and
 * taps y. Each test then checks the resulting files and the latest toast.
 */
package com.fenrivex.filemanager.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenrivex.filemanager.Host;
import com.selrelio.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SelectKanboxDirActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File cloud;

	@Before
	public void cloud() throws Exception {
		cloud = tmp.newFolder("cloud");
		Files.write(new File(cloud, "a.txt").toPath(), "hello".getBytes());
		new File(cloud, "x").mkdir();
		new File(cloud, "y").mkdir();
		// The property is set before every test, and noCloud clears it afterwards so later tests
		// do not see this folder.
		System.setProperty("kanbox.root", cloud.getPath());
	}

	@After
	public void noCloud() {
		System.clearProperty("kanbox.root");
	}

	/** Starts the picker for /a.txt, checks it lists only the folders, and taps "y". */
	private SelectKanboxDirActivity pickY(String type) {
		Intent intent = new Intent().putExtra("path", "/a.txt").putExtra("type", type).putExtra("fileName", "a.txt");
		SelectKanboxDirActivity a = Robolectric.buildActivity(SelectKanboxDirActivity.class, intent).setup().get();
		Host.idle();
		ListView list = (ListView) a.findViewById(R.id.filelist_listview);
		// Only the folders x and y count as rows; a.txt is a file and is kept out of the picker.
		assertEquals(2, list.getAdapter().getCount());
		String shown = Host.texts(list);
		assertTrue(shown, shown.startsWith("x\n") && shown.contains("\ny\n") && !shown.contains("a.txt"));
		// Position 1 is "y", because the assertion above shows "x" listed first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.idle();
		return a;
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(cloud, path).toPath()));
	}

	@Test
	public void copiesIntoTheTappedFolder() throws Exception {
		SelectKanboxDirActivity a = pickY("copy");
		assertEquals("hello", read("y/a.txt"));
		// A copy leaves the source in place, unlike the move test, which checks that it is gone.
		assertEquals("hello", read("a.txt"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.handl_suc)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void movesIntoTheTappedFolder() throws Exception {
		SelectKanboxDirActivity a = pickY("move");
		assertEquals("hello", read("y/a.txt"));
		assertFalse(new File(cloud, "a.txt").exists());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.handl_suc)));
	}

	@Test
	public void aFailedRequestShowsTheErrorAndStays() throws Exception {
		// An existing y/a.txt makes the request fail: its content stays "old", the toast ends with
		// the status 409, and the activity stays open.
		Files.write(new File(cloud, "y/a.txt").toPath(), "old".getBytes());
		SelectKanboxDirActivity a = pickY("copy");
		assertEquals("old", read("y/a.txt"));
		String toast = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(toast, toast.startsWith(a.getString(R.string.handd_fail)) && toast.endsWith("409"));
		assertFalse(a.isFinishing());
	}
}
