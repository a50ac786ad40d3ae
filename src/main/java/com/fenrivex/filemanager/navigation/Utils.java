package com.fenrivex.filemanager.navigation;

import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Helpers for the copy, cut and delete threads of MyFileManager.
 */
public final class Utils {
	private static final int BUFFER_SIZE = 64 * 1024;

	private Utils() {
	}

	/** Told the bytes of each chunk copied; returning false stops the copy. */
	public interface FileBytesListener {
		boolean onProgress(long len);
	}

	/** One entry to copy: the source and where it goes. */
	public static class FileFT {
		public final File file;
		public final File to;

		public FileFT(File file, File to) {
			this.file = file;
			this.to = to;
		}
	}

	/** The entries of a copy, folders before their content; length is the bytes of all files. */
	public static class FileFTs extends ArrayList<FileFT> {
		private static final long serialVersionUID = 1L;
		public long length;
	}

	public static String createTimeFormat(long time) {
		return CommonFunc.CreateTimeFormat(time);
	}

	public static String formetFileSize(long size) {
		return CommonFunc.FormetFileSize(size);
	}

	/**
	 * Every file and folder under the selection, each folder after its content, so deleting in
	 * this order empties a folder before it is removed.
	 */
	public static LinkedList<File> listAllDeleteFiles(LinkedList<File> selected) {
		LinkedList<File> all = new LinkedList<File>();
		for (File f : selected) {
			addDeleteFiles(f, all);
		}
		return all;
	}

	private static void addDeleteFiles(File f, LinkedList<File> all) {
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				addDeleteFiles(c, all);
			}
		}
		all.add(f);
	}

	/**
	 * Lists the selection for a copy into toFolder. A selected entry whose name is taken there
	 * gets a free name "name (n).ext", so nothing is overwritten.
	 */
	public static FileFTs listFileForCopy(LinkedList<File> selected, File toFolder) {
		FileFTs fts = new FileFTs();
		for (File f : selected) {
			addCopyFiles(f, freeTarget(toFolder, f.getName()), fts);
		}
		return fts;
	}

	private static File freeTarget(File folder, String name) {
		File to = new File(folder, name);
		String ext = FileHelper.getExtension(name);
		String base = ext.length() > 0 ? name.substring(0, name.length() - ext.length() - 1) : name;
		for (int n = 1; to.exists(); n++) {
			to = new File(folder, base + " (" + n + ")" + (ext.length() > 0 ? "." + ext : ""));
		}
		return to;
	}

	private static void addCopyFiles(File f, File to, FileFTs fts) {
		fts.add(new FileFT(f, to));
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					addCopyFiles(c, new File(to, c.getName()), fts);
				}
			}
		} else {
			fts.length += f.length();
		}
	}

	/**
	 * Creates the folder, or copies the file, reporting each chunk. A failed or stopped copy
	 * removes the part written and returns false.
	 */
	public static boolean copyListedFile(File from, File to, FileBytesListener listener) {
		if (from.isDirectory()) {
			return to.isDirectory() || to.mkdirs();
		}
		boolean ok = true;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				if (listener != null && !listener.onProgress(len)) {
					ok = false;
					break;
				}
			}
		} catch (IOException e) {
			MyFileManager.log("copy fail " + from.getAbsolutePath(), e);
			ok = false;
		}
		if (!ok) {
			to.delete();
		}
		return ok;
	}
}
