package com.fenrivex.filemanager.util;

import com.fenrivex.filemanager.model.FileSystemObject;

/**
 * One file of a category list: the file, its category id (1001-1006, 0 when none) and whether
 * it is selected.
 */
public class FileInfo {
	public FileSystemObject mFileObj;
	public int mType;
	public boolean mSelected;

	public FileInfo(FileSystemObject fileObj, int type) {
		mFileObj = fileObj;
		mType = type;
	}

	public FileSystemObject GetFileSystemObject() {
		return mFileObj;
	}

	public String GetFileName() {
		return mFileObj.getName();
	}

	/** The folder that holds the file. */
	public String GetFilePath() {
		return mFileObj.getParent();
	}

	public String GetFullPath() {
		return mFileObj.getFullPath();
	}

	public long GetFileSize() {
		return mFileObj.getSize();
	}

	public long GetModifyTime() {
		return mFileObj.getLastModifiedTime();
	}

	public void SetFileSelect(boolean select) {
		mSelected = select;
	}
}
