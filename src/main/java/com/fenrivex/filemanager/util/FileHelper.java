package com.fenrivex.filemanager.util;

import com.fenrivex.filemanager.model.FileSystemObject;

import java.io.File;

/**
 * File helpers. The sort modes are the positions in the sort dialogs: 0 name, 1 size, 2 date,
 * 3 type; all ascending, ties broken by name.
 */
public final class FileHelper {

	private FileHelper() {
	}

	public static FileSystemObject createFileSystemObject(File file) {
		return new FileSystemObject(file.getName(), file.getParent(), file.length(),
				file.lastModified(), file.isDirectory());
	}

	public static boolean isDirectory(FileSystemObject fso) {
		return fso.isDirectory();
	}

	/**
	 * The extension after the last dot of the name, without the dot; "" when there is none.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > name.lastIndexOf(File.separatorChar) ? name.substring(dot + 1) : "";
	}

	public static int doCompare(FileSystemObject lhs, FileSystemObject rhs, int mode) {
		return doCompare(lhs.getName(), lhs.getSize(), lhs.getLastModifiedTime(), rhs.getName(),
				rhs.getSize(), rhs.getLastModifiedTime(), mode);
	}

	public static int doCompare(File lhs, File rhs, int mode) {
		return doCompare(lhs.getName(), lhs.length(), lhs.lastModified(), rhs.getName(),
				rhs.length(), rhs.lastModified(), mode);
	}

	private static int doCompare(String lName, long lSize, long lTime, String rName, long rSize,
			long rTime, int mode) {
		int result = 0;
		switch (mode) {
		case 1:
			result = Long.compare(lSize, rSize);
			break;
		case 2:
			result = Long.compare(lTime, rTime);
			break;
		case 3:
			result = getExtension(lName).compareToIgnoreCase(getExtension(rName));
			break;
		default:
			break;
		}
		return result != 0 ? result : lName.compareToIgnoreCase(rName);
	}
}
