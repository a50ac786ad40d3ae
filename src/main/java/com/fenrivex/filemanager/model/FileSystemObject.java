package com.fenrivex.filemanager.model;

import java.io.File;

/**
 * A snapshot of one file system entry: its name, the folder that holds it, size, modify time
 * and whether it is a directory.
 */
public class FileSystemObject {
	private final String mName;
	private final String mParent;
	private final long mSize;
	private final long mLastModified;
	private final boolean mDirectory;

	public FileSystemObject(String name, String parent, long size, long lastModified, boolean directory) {
		mName = name;
		mParent = parent;
		mSize = size;
		mLastModified = lastModified;
		mDirectory = directory;
	}

	public String getName() {
		return mName;
	}

	public String getParent() {
		return mParent;
	}

	public String getFullPath() {
		return mParent == null ? mName : new File(mParent, mName).getPath();
	}

	public long getSize() {
		return mSize;
	}

	public long getLastModifiedTime() {
		return mLastModified;
	}

	public boolean isDirectory() {
		return mDirectory;
	}
}
