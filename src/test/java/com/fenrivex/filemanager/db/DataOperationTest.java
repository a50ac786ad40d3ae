/*
 * Checks DataOperation's database helpers for app records, app directories and file scan records
 * against the application's FinalDb. bean builds beans that have no setters by writing their
 * fields by reflection from name and value pairs. column joins one field of each returned bean, so
 * both the order and the contents of a list compare as a single string.
 */
package com.fenrivex.filemanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.bean.AppInfo;
import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.bean.FileScanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataOperationTest {

	/** A bean of a class with no setters, its fields given as name, value pairs. */
	public static <T> T bean(Class<T> c, Object... fields) {
		try {
			T b = c.getDeclaredConstructor().newInstance();
			// Reads the arguments two at a time, name then value. An odd count throws
			// ArrayIndexOutOfBoundsException. A value of the wrong type throws
			// IllegalArgumentException, which is not caught here.
			for (int i = 0; i < fields.length; i += 2) {
				field(c, (String) fields[i]).set(b, fields[i + 1]);
			}
			return b;
		} catch (ReflectiveOperationException e) {
			// A missing constructor or field becomes an AssertionError, so the test fails with the
			// cause.
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The named field of each bean, joined by spaces. */
	private static String column(List<?> list, String name) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object o : list) {
			// The field is looked up on each element's runtime class. Values print through append,
			// so LAST values 3 and 1 give "3 1 ", which is trimmed to "3 1".
			b.append(field(o.getClass(), name).get(o)).append(' ');
		}
		return b.toString().trim();
	}

	private static AppScanMap dir(String name, String state, String type, String notification) {
		return bean(AppScanMap.class, "DIR_NAME", name, "STATE", state, "DIR_TYPE", type, "NOTIFICATION", notification);
	}

	private static FileScanInfo scan(String owner, long last, boolean deleted) {
		// Each name must match a field declared on the bean exactly. A mismatch fails the test
		// through bean.
		return bean(FileScanInfo.class, "OWENER", owner, "LAST", last, "ISDELETE", deleted);
	}

	@Test
	public void savesAppsOncePerAppId() throws Exception {
		// App 7 is saved once on its own and once in a list. The later save replaces the first, so
		// two rows remain and app 7 holds com.b.
		DataOperation.saveApps(bean(AppInfo.class, "APP_ID", "7", "PACKAGE_NAME", "com.a"));
		DataOperation.saveAppslList(List.of(bean(AppInfo.class, "APP_ID", "7", "PACKAGE_NAME", "com.b"),
				bean(AppInfo.class, "APP_ID", "8", "PACKAGE_NAME", "com.c")));
		assertEquals("com.b", DataOperation.getApps("7").getPACKAGE_NAME());
		// Lookup also works from a bean that carries only APP_ID.
		assertEquals("com.c", DataOperation.getApps(bean(AppInfo.class, "APP_ID", "8")).getPACKAGE_NAME());
		assertEquals(2, FileManagerApplication.getFinalDb().query(AppInfo.class).size());
		// An unknown id gives null rather than an exception.
		assertNull(DataOperation.getApps("9"));
	}

	@Test
	public void picksAppDirsByStateTypeAndNotification() throws Exception {
		// With an empty table, both queries give null, not an empty list.
		assertNull(DataOperation.getAllAppDirs());
		assertNull(DataOperation.getAppDirs());
		for (AppScanMap d : new AppScanMap[] { dir("/a", "enable", "2", "0"), dir("/b", "enable", "0", "1"),
				dir("/c", "disable", "2", "1"), dir("/d", "enable", "1", "1") }) {
			FileManagerApplication.getFinalDb().save(d);
		}
		// Of the four rows, only /a is returned. It is enabled, has type 2 and has notification 0.
		assertEquals("/a", column(DataOperation.getAppDirs(), "DIR_NAME"));
		// The scan list returns /b twice, and the expected string keeps that duplicate. /a and /c
		// are left out.
		assertEquals("/b /b /d", column(DataOperation.getScanAppDirs(), "DIR_NAME"));
		assertEquals("/a /b /c /d", column(DataOperation.getAllAppDirs(), "DIR_NAME"));
		// Looking up by a bean with only DIR_NAME set returns the stored row, here with /b's
		// enable state.
		assertEquals("enable", column(List.of(DataOperation.getAppDirs(dir("/b", null, null, null))), "STATE"));
		assertNull(DataOperation.getAppDirs(dir("/e", null, null, null)));
	}

	@Test
	public void keepsFileScanInfosNewestFirst() throws Exception {
		FileScanInfo old = scan("/x", 1, false);
		for (FileScanInfo f : new FileScanInfo[] { old, scan("/x", 3, false), scan("/y", 2, true) }) {
			DataOperation.saveFileScanInfo(f);
		}
		// The main list leaves out deleted records (/y) and orders by LAST with the larger value
		// first: 3, then 1.
		assertEquals("3 1", column(DataOperation.getFileScanInfosMain(), "LAST"));
		// The full list returns every record in save order, 1 3 2, including the deleted one.
		assertEquals("1 3 2", column(DataOperation.getFileScanInfosAll(), "LAST"));
		// Per-owner lists are also newest first and include deleted records, as /y's value 2
		// shows.
		assertEquals("3 1", column(DataOperation.getFileScanInfosOther("/x"), "LAST"));
		assertEquals("2", column(DataOperation.getFileScanInfosOther("/y"), "LAST"));

		field(FileScanInfo.class, "ISDELETE").set(old, true);
		// Saving the change with ISDELETE true drops the old record from the main list and leaves
		// only 3.
		DataOperation.updateFileScanInfos(old);
		assertEquals("3", column(DataOperation.getFileScanInfosMain(), "LAST"));

		DataOperation.deleteFileScanInfo();
		assertEquals(0, DataOperation.getFileScanInfosAll().size());
	}
}
