/*
 * Decides which directories the FilelistManager scan skips: a path containing "/." anywhere, the
 * data folder under external storage matched by full path, and folders named cache or mtklog, with
 * the path and name tests ignoring case.
 */
package com.fenrivex.filemanager.providers;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IgnoreDirectory {
	static List<String> IgnoreDirPathMap = new ArrayList<String>();
	static List<String> IgnoreDirNameMap = new ArrayList<String>();

	static {
		IgnoreDirPathMap.add(Environment.getExternalStorageDirectory() + "/android/data");
		IgnoreDirNameMap.add("cache");
		IgnoreDirNameMap.add("mtklog");
	}

	public static boolean isNeedIgnore(File f) {

		// File in hide directory
		if (f.getPath().indexOf("/.") != -1) {
			return true;
		}

		for (String m : IgnoreDirPathMap) {
			if (m.equalsIgnoreCase(f.getPath())) {
				return true;
			}
		}

		for (String m : IgnoreDirNameMap) {
			if (m.equalsIgnoreCase(f.getName())) {
				return true;
			}
		}

		return false;
	}
}
