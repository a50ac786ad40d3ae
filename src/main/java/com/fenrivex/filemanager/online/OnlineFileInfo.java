/*
 * Mutable record for one online file or folder entry; fields are public and read directly by the
 * list code, and mSelected carries the entry's selection state.
 */
package com.fenrivex.filemanager.online;

public class OnlineFileInfo {
	public String mFullPath;
	public String mModificationDate;
	public long mFileSize;
	public boolean mIsFolder;
	public boolean mIsShared;
	
	public long mCreationDate;
	public String mfileName;
	public boolean mSelected;
	/**
	 * Category code that OnlineFilelistManager.addWorkingList uses to choose which category list
	 * the entry joins.
	 */
	public int mType;
	public boolean mDownloaded;
	public boolean mHasThumbnail;
	public String mThumbnailPath;

	public OnlineFileInfo (String fullPath, String modificationDate, long filesize, boolean isFloder,
			boolean isshared, long creationdate, String filename, int type, boolean downloaded, boolean hasThumbnail, String thumbnailPath) {
		mFullPath = fullPath;
		mModificationDate = modificationDate;
		mFileSize = filesize;
		mIsFolder = isFloder;
		mIsShared = isshared;
		mCreationDate = creationdate;
		mfileName = filename;
		// Every new entry starts unselected, whatever the caller passes.
		mSelected = false;
		mType = type;
		mDownloaded = downloaded;
		mHasThumbnail = hasThumbnail;
		mThumbnailPath = thumbnailPath;
	}
	
	public boolean GetFileSelect() {
		return mSelected;
	}
	
	public void SetFileSelect(boolean sel) {
		mSelected = sel;
	}
}
