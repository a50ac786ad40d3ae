/*
 * Keeps in-memory lists of online file entries: one per category, an all-files list, and one
 * shared working list that backs the normal, search and selection views. getFileList maps a
 * category code to its list. startNormal, startSearch, startSelect and SearchString rebuild the
 * working list from one of those lists, and the selection methods flag entries and keep
 * lSelectedCount in step with the flags. addWorkingList feeds new entries into the working list
 * and into their category list by mType, and clearAll empties every list. getFileType maps a file
 * extension to a category code through a static table.
 */
package com.fenrivex.filemanager.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.storage.StorageVolume;

import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.fenrivex.filemanager.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OnlineFilelistManager{
	
	private final static String TAG = "OnlineFilelistManager";
	
	long mTotleMemory;
	long mAvailMemory;
	
	boolean mIsScaning = false;
	boolean mForceStop = false;
	int	mCurrentWorkType;
	
	/**
	 * Per-category byte totals, read in GetTypeSize at the category code's offset from
	 * CATEGORY_ITEM_ID_BASE; six slots, one per file category.
	 */
	long []mTypeSize = new long[6];
	
	private List<OnlineFileInfo> lstPicFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstVidFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstMusicFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstApkFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstZipFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstTextFile = new ArrayList<OnlineFileInfo>();
	/**
	 * getSearchList and getSelectList both return this same object, so search and selection
	 * rebuild the same list, and any caller holding it sees each later rebuild.
	 */
	private List<OnlineFileInfo> lstWorkingList = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstAllFileList = new ArrayList<OnlineFileInfo>();
	
	Context mActivity;
	StorageVolume []volumes;
	/**
	 * Count of selected entries in the working list; the Selected* methods keep it, and
	 * GetSelectCurrentFileInfo uses it to size its result array.
	 */
	int lSelectedCount = 0;

	public OnlineFilelistManager(Context activity) {
		mActivity = activity;
		volumes = StorageHelper.getStorageVolumes(mActivity);
	}
	
	public boolean isScaning() {
		return mIsScaning;
	}
	
	public void ForceStopScan() {
		mForceStop = true;
	}
	
	boolean isNeedIgnore(File f) {
		// Uses the non-short-circuit &, so both sides are always evaluated; true only for a
		// directory whose path has no "/." in it, e.g. /sdcard/DCIM gives true and /sdcard/.cache
		// gives false.
		return f.isDirectory() & (f.getPath().indexOf("/.") == -1);
	}

	
	
/**
 * Takes the text after the last dot, upper-cases it with Locale.US and looks it up in
 * sFileTypeMap. Returns 0 when there is no dot, when the only dot is at index 0, or when the
 * extension is unknown. Example: "Song.Mp3" gives "MP3" and the music code, while ".nomedia" gives
 * 0.
 */
public int getFileType(final String path) {
	int type = 0;
	final int lastDot = path.lastIndexOf(".");
	if (lastDot > 0) {
		final String extension = path.substring(lastDot + 1).toUpperCase(Locale.US);
		if (sFileTypeMap.containsKey(extension)) {
			type = sFileTypeMap.get(extension);
		}
	}
	return type;
}

	private static final HashMap<String, Integer> sFileTypeMap = new HashMap<String, Integer>();

	// File type codes: 1001 image, 1002 audio, 1003 video, 1004 apk, 1005 text, 1006 zip
	static {
		sFileTypeMap.put("MP3", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("MPGA", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("APE", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("M4A", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("WAV", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("AMR", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("AWB", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("DCF", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("WMA", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("OGG", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("OGA", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("AAC", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("MKA", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("MID", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("MIDI", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("SMF", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("IMY", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("RTX", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("OTA", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("MXMF", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		
		sFileTypeMap.put("MP2", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);

		sFileTypeMap.put("3GA", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MOV", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("QT", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MPEG", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MPG", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MP4", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("M4V", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("3GP", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("3GPP", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("3G2", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("3GPP2", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MKV", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("WEBM", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("TS", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("MTS", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("M2TS", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("AVI", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("FLV", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("F4V", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("PFV", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("FLA", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("WMV", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);
		sFileTypeMap.put("ASF", CommonIdDef.CATEGORY_ITEM_ID_VIDEO);

		sFileTypeMap.put("JPG", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("JPEG", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("GIF", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("PNG", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("BMP", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("WBMP", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("WEBP", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);
		sFileTypeMap.put("MPO", CommonIdDef.CATEGORY_ITEM_ID_PICTURE);

		sFileTypeMap.put("TXT", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("HTM", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("HTML", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("PDF", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("DOC", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("XLS", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("PPT", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		
		sFileTypeMap.put("FLAC", CommonIdDef.CATEGORY_ITEM_ID_MUSIC);
		sFileTypeMap.put("DOCX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("DOTX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);

		sFileTypeMap.put("XLSX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("XLTX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("PPTX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("POTX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);
		sFileTypeMap.put("PPSX", CommonIdDef.CATEGORY_ITEM_ID_TEXT);

		
		sFileTypeMap.put("ZIP", CommonIdDef.CATEGORY_ITEM_ID_ZIP);
		sFileTypeMap.put("APK", CommonIdDef.CATEGORY_ITEM_ID_PACKAGE);
	}

	/**
	 * Throws NullPointerException for a code that getFileList does not map, because that lookup
	 * returns null.
	 */
	public int GetFileCount(int type) {
		return getFileList(type).size();
	}
	
	public int GetWorkingFileCount() {
		return lstWorkingList.size();
	}
	
	public long GetTotleSDSize() {
		return mTotleMemory;
	}
	
	public long GetTotleAvailSize() {
		return mAvailMemory;
	}
	
	/**
	 * Returns null instead of throwing when pos is at or past the end; a negative pos still
	 * throws.
	 */
	public String GetFileName(int type, int pos) {
		List<OnlineFileInfo> lTemp  = getFileList(type);
		String ret = null;
		if (lTemp != null && lTemp.size() > pos) {
			ret = lTemp.get(pos).mfileName;
		}
		return ret;
	}
	
	/**
	 * Accepts codes from PICTURE up to, but not including, MAX and reads mTypeSize at the code
	 * minus CATEGORY_ITEM_ID_BASE; any other code gives 0.
	 */
	public long GetTypeSize(int type) {
		long ret = 0;
		if (type >= CommonIdDef.CATEGORY_ITEM_ID_PICTURE && type < CommonIdDef.CATEGORY_ITEM_ID_MAX) {
			ret = mTypeSize[type - CommonIdDef.CATEGORY_ITEM_ID_BASE];
		}
		return ret;
	}
	
	/**
	 * Unlike GetFileName, an out-of-range location throws IndexOutOfBoundsException; null comes
	 * back only for an unmapped type.
	 */
	public OnlineFileInfo GetOnlineFileInfo(int type, int location) {
		List<OnlineFileInfo> lTemp  = getFileList(type);
		if (lTemp != null) {
			return lTemp.get(location);
		}
		return null;
	}
	
	/**
	 * location indexes whatever startNormal, startSearch, startSelect or SearchString last built.
	 */
	public OnlineFileInfo GetCurrentFileInfo(int location) {

		if (lstWorkingList != null) {
			return lstWorkingList.get(location);
		}
		return null;
	}
	
	// 1001-1006 are file types, 1008 the selection list, 1009 the search list, 1010 all files
	public List<OnlineFileInfo> getFileList(int type) {
		List<OnlineFileInfo> ret = null;
		switch (type) {
		case CommonIdDef.CATEGORY_ITEM_ID_ALL:
			ret = lstAllFileList;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_PICTURE:
			ret = lstPicFile;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_VIDEO:
			ret = lstVidFile;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_MUSIC:
			ret = lstMusicFile;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_TEXT:
			ret = lstTextFile;
			break; 
		case CommonIdDef.CATEGORY_ITEM_ID_PACKAGE:
			ret = lstApkFile;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_ZIP:
			ret = lstZipFile;
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_Select:
			ret = getSelectList();
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_Search:
			ret = getSearchList();
			break;
		}
		return ret;
	}
	
	public void startSearch(int type) {
		mCurrentWorkType = CommonIdDef.CATEGORY_ITEM_ID_Search;
		lstWorkingList.clear();
		lstWorkingList.addAll(getFileList(type));

	}
	
	/**
	 * The match is a case-sensitive substring test on the file name, and the working list itself
	 * is replaced and returned. Example: key "pic" matches "mypic.jpg" but not "Pic.jpg", and an
	 * empty key matches every entry. Passing the Search or Select code makes temp the working list
	 * itself, which is cleared before the loop, so the result is empty.
	 */
	public  List<OnlineFileInfo> SearchString(int type, String key) {
		
		List<OnlineFileInfo> temp = getFileList(type);
		lstWorkingList.clear();
		for (OnlineFileInfo m : temp) {
			if (m.mfileName.contains(key)) {
				lstWorkingList.add(m);
			}
		}
				
		return lstWorkingList;
	}
	
	public List<OnlineFileInfo> getSearchList() {
		return lstWorkingList;
	}
	/**
	 * The flags live on shared OnlineFileInfo objects, so clearing them here also clears them for
	 * the same entries in the category lists.
	 */
	public void startSelect(int type) {
		mCurrentWorkType = CommonIdDef.CATEGORY_ITEM_ID_Search;
		lSelectedCount = 0;
		lstWorkingList.clear();
		lstWorkingList.addAll(getFileList(type));
		for (OnlineFileInfo m : lstWorkingList) {
            m.SetFileSelect(false);
         }

	}
	
	public List<OnlineFileInfo> getSelectList() {
		return lstWorkingList;
	}
	
	/**
	 * Clamped to the working list size. Each call must be paired with setting an entry's flag, so
	 * that the count matches the flags GetSelectCurrentFileInfo reads.
	 */
	public void SelectedAdd() {
		lSelectedCount++;
		if (lSelectedCount > lstWorkingList.size()) {
			lSelectedCount = lstWorkingList.size();
		}
	}
	
	/**
	 * Clamped at 0, so a surplus call leaves the count at 0.
	 */
	public void SelectedDec() {
		lSelectedCount--;
		if (lSelectedCount < 0) {
			lSelectedCount = 0;
		}
	}
	
	public void SelectedAll() {
		for (OnlineFileInfo m : lstWorkingList) {
            m.mSelected = true;
         }
		lSelectedCount = lstWorkingList.size();
	}
	public void UnSelectedAll() {
		for (OnlineFileInfo m : lstWorkingList) {
            m.mSelected = false;
         }
		lSelectedCount = 0;
	}
	/**
	 * Reads the show-hidden preference on every call; when it is off, names starting with a dot,
	 * such as ".thumbs", are left out of the working list.
	 */
	public void startNormal(int type) {
		lSelectedCount = 0;

		lstWorkingList.clear();
		mCurrentWorkType = type;
		SharedPreferences prefs = Preferences.getSharedPreferences();
		FileManagerSettings showHiddenPref = FileManagerSettings.SETTINGS_SHOW_HIDDEN;
        boolean showHiddenFiles = prefs.getBoolean(showHiddenPref.getId(), (Boolean) showHiddenPref.getDefaultValue());
		if (showHiddenFiles) {
			lstWorkingList.addAll(getFileList(type));
		} else {
			for (OnlineFileInfo m : getFileList(type)) {
					if (!m.mfileName.startsWith(".")) {
						lstWorkingList.add(m);
					}
				}
		}
	}
	
	public int GetSelectedCount() {
		return lSelectedCount;
	}
	
	/**
	 * The array length is lSelectedCount and its slots are filled in working-list order, so the
	 * count must equal the number of flagged entries; with fewer flags than the count, the
	 * trailing slots stay null.
	 */
	public OnlineFileInfo[] GetSelectCurrentFileInfo() {
		OnlineFileInfo []lTemp = new OnlineFileInfo[lSelectedCount];
		int i = 0;
		for (OnlineFileInfo m : lstWorkingList) {
            if (m.mSelected) {
            	lTemp [i++] = m;
            }
         }
		
		return lTemp;
	}
	
	/**
	 * Each entry also goes into the category list for its mType; an entry whose mType getFileList
	 * does not map stays only in the working list.
	 */
	public void addWorkingList(List<OnlineFileInfo> list) {
		if (lstWorkingList != null) {
			lstWorkingList.addAll(list);
		}
		for (OnlineFileInfo m : list) {
			List<OnlineFileInfo> temp = getFileList(m.mType);
			if (temp != null) {
				temp.add(m);
			}
		}
	}
	
	public void clearAll() {
		if (lstWorkingList != null) {
			lstWorkingList.clear();
		}
		if (lstPicFile != null) {
			lstPicFile.clear();
		}
		if (lstVidFile != null) {
			lstVidFile.clear();
		}
		if (lstMusicFile != null) {
			lstMusicFile.clear();
		}
		
		if (lstApkFile != null) {
			lstApkFile.clear();
		}
		
		if (lstZipFile != null) {
			lstZipFile.clear();
		}
		
		if (lstTextFile != null) {
			lstTextFile.clear();
		}
		
		if (lstAllFileList != null) {
			lstAllFileList.clear();
		}
	}
	
	/**
	 * Sorts in place, putting folders before files and ordering each group by full path, ignoring
	 * case. Example: folder "/b" sorts before file "/A", and file "/a.txt" sorts before file
	 * "/B.txt".
	 */
	public void sortByFullPath(List<OnlineFileInfo> lstFileList) {
		
		Collections.sort(lstFileList, new Comparator<OnlineFileInfo>() {
			
			@Override
			public int compare(OnlineFileInfo lhs, OnlineFileInfo rhs) {
				boolean isLhsFolder = lhs.mIsFolder;
	            boolean isRhsFolder = rhs.mIsFolder;
	            
	            if (!isLhsFolder && !isRhsFolder) {
	                return lhs.mFullPath.compareToIgnoreCase(rhs.mFullPath);
	            } else if (isLhsFolder && isRhsFolder) {
	                return lhs.mFullPath.compareToIgnoreCase(rhs.mFullPath);
	            }

	            return isLhsFolder ? -1 : 1;
			}
		});
	}
	
}
