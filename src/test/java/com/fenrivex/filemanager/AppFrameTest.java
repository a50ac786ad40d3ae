/*
 * Starts the main window over a temporary storage folder that holds one folder and one file. It
 * checks the two tabs, switches to the second tab, opens the single storage entry and expects the
 * folder to be listed before the file.
 */
package com.fenrivex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import com.selrelio.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsWithBothTabsAndBrowsesTheVolume() throws Exception {
		File root = tmp.newFolder("sd");
		new File(root, "DCIM").mkdir();
		new File(root, "a.txt").createNewFile();
		// Registered before the activity is built, so the volume is in place when the app first
		// looks for storage.
		Host.volume(root);
		FileManagerAppFrame a = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
		Host.idle();
		ActionBar bar = a.getActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("分类浏览", bar.getTabAt(0).getText());
		assertEquals("所有文件", bar.getTabAt(1).getText());

		bar.setSelectedNavigationItem(1);
		Host.idle();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Before the volume is opened, the only entry listed is the mounted volume itself.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Host.texts(list), Host.texts(list).startsWith(a.getString(R.string.ali_localstorage)));

		// Opening the volume entry must list DCIM somewhere ahead of a.txt.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.idle();
		String shown = Host.texts(list);
		assertTrue(shown, shown.indexOf("DCIM") >= 0 && shown.indexOf("DCIM") < shown.indexOf("a.txt"));
	}
}
