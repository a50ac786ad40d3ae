/*
 * Renders directory rows through ListAdapter under Robolectric. Each test saves app records, feeds
 * the adapter beans built by DataOperationTest.bean, and calls getView for each row. It then
 * checks the label and icon on the rows, and how add, insert, remove and clear change the list the
 * adapter was given.
 */
package com.fenrivex.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.bean.AppInfo;
import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperation;
import com.fenrivex.filemanager.db.DataOperationTest;
import com.selrelio.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

	/**
	 * DIR_NAME becomes "/" plus the app id; the label string goes into DIRECT_NAME unchanged, so
	 * the adapter alone decides what part of it is shown.
	 */
	private static AppScanMap dir(String label, String appId) {
		return DataOperationTest.bean(AppScanMap.class, "DIR_NAME", "/" + appId, "DIRECT_NAME", label, "APP_ID", appId);
	}

	@Test
	public void showsEachAppDirectoryByItsLabel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DataOperation.saveApps(DataOperationTest.bean(AppInfo.class, "APP_ID", "7", "PACKAGE_NAME", "com.tencent.mm"));
		DataOperation.saveApps(DataOperationTest.bean(AppInfo.class, "APP_ID", "8", "PACKAGE_NAME", "com.x"));
		List<AppScanMap> dirs = new ArrayList<AppScanMap>();
		ListAdapter adapter = new ListAdapter(a, dirs);
		adapter.add(dir("tx_dl_%s下载&/tencent/download", "7"));
		// Insert at 0 puts this bean ahead of the one added just before, so it renders as the
		// first row.
		adapter.insert(dir("abcdef%s图片&x", "7"), 0);
		adapter.add(dir("short&x", "8"));
		adapter.add(dir("abcdef未知", "9"));
		ListView list = new ListView(a);
		list.setAdapter(adapter);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			shown.append(((TextView) row.findViewById(R.id.category_item_text)).getText()).append('|');
		}
		Host.idle();
		// Expected labels by row. The two app 7 beans show the text between "%s" and "&": 图片, then
		// 下载. The app 8 label has no "%s" and the app 9 label has no saved app, and both show
		// empty text.
		assertEquals("图片|下载|||", shown.toString());
		// Four rows were added or inserted, and all four appear in dirs, so the adapter works on
		// the very list passed to its constructor.
		assertEquals(4, dirs.size());
		adapter.remove(dirs.get(0));
		// Removing the first row (the 图片 bean) leaves the 下载 bean at position 0.
		assertEquals("tx_dl_%s下载&/tencent/download", adapter.getItem(0).getDIRECT_NAME());
		adapter.clear();
		assertEquals(0, dirs.size());
	}

	@Test
	public void aRecycledRowOfAnUnknownAppKeepsNothingOfTheLastRow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DataOperation.saveApps(DataOperationTest.bean(AppInfo.class, "APP_ID", "7", "PACKAGE_NAME", "com.tencent.mm"));
		List<AppScanMap> dirs = new ArrayList<AppScanMap>();
		dirs.add(dir("abcdef%s图片&x", "7"));
		dirs.add(dir("abcdef未知", "9"));
		ListAdapter adapter = new ListAdapter(a, dirs);
		ListView list = new ListView(a);
		list.setAdapter(adapter);
		View row = adapter.getView(0, null, list);
		Host.idle();
		assertEquals("图片", ((TextView) row.findViewById(R.id.category_item_text)).getText().toString());
		// The row just bound for app 7 is passed back as convertView for app 9, which has no saved
		// record. The assertions require that both the 图片 text and the icon from the earlier
		// binding are cleared.
		row = adapter.getView(1, row, list);
		Host.idle();
		assertEquals("", ((TextView) row.findViewById(R.id.category_item_text)).getText().toString());
		assertNull(((ImageView) row.findViewById(R.id.category_item_image)).getDrawable());
	}
}
