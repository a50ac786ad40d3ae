package com.fenrivex.filemanager.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.storage.StorageVolume;

import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one list per type code plus a single shared working list. Search, select and normal modes
 * all rebuild that same working list, so starting one mode discards the previous one.
 */
public class OnlineFilelistManager{
	
	private final static String TAG = "OnlineFilelistManager";
	
	long mTotleMemory;
	long mAvailMemory;
	
	boolean mIsScaning = false;
	boolean mForceStop = false;
	int	mCurrentWorkType;
	
	/**
	 * One slot per type code 1001-1006, indexed by the code minus 1001.
	 */
	long []mTypeSize = new long[6];
	
	private List<OnlineFileInfo> lstPicFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstVidFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstMusicFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstApkFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstZipFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstTextFile = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstWorkingList = new ArrayList<OnlineFileInfo>();
	private List<OnlineFileInfo> lstAllFileList = new ArrayList<OnlineFileInfo>();
	
	Context mActivity;
	StorageVolume []volumes;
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
		boolean ret = f.isDirectory();
		return ret & (f.getPath().indexOf("/.") == -1);
	}

	
	
/**
 * Matches the text after the last dot, ignoring case: "a/b.Mp3" gives 1002. Returns 0 when there
 * is no dot, the only dot is at index 0 (".mp3"), or the extension is unknown ("dir.x/file" yields
 * "x/file").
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

	/**
	 * get runs only after containsKey, so an unknown key never unboxes null.
	 */
	private static final HashMap<String, Integer> sFileTypeMap = new HashMap<String, Integer>();

	// File type codes: 1001 image, 1002 audio, 1003 video, 1004 apk, 1005 text, 1006 zip
	static {
		sFileTypeMap.put("MP3", 1002);
		sFileTypeMap.put("MPGA", 1002);
		sFileTypeMap.put("APE", 1002);
		sFileTypeMap.put("M4A", 1002);
		sFileTypeMap.put("WAV", 1002);
		sFileTypeMap.put("AMR", 1002);
		sFileTypeMap.put("AWB", 1002);
		sFileTypeMap.put("DCF", 1002);
		sFileTypeMap.put("WMA", 1002);
		sFileTypeMap.put("OGG", 1002);
		sFileTypeMap.put("OGA", 1002);
		sFileTypeMap.put("AAC", 1002);
		sFileTypeMap.put("MKA", 1002);
		sFileTypeMap.put("MID", 1002);
		sFileTypeMap.put("MIDI", 1002);
		sFileTypeMap.put("SMF", 1002);
		sFileTypeMap.put("IMY", 1002);
		sFileTypeMap.put("RTX", 1002);
		sFileTypeMap.put("OTA", 1002);
		sFileTypeMap.put("MXMF", 1002);
		
		sFileTypeMap.put("MP2", 1003);

		sFileTypeMap.put("3GA", 1003);
		sFileTypeMap.put("MOV", 1003);
		sFileTypeMap.put("QT", 1003);
		sFileTypeMap.put("MPEG", 1003);
		sFileTypeMap.put("MPG", 1003);
		sFileTypeMap.put("MP4", 1003);
		sFileTypeMap.put("M4V", 1003);
		sFileTypeMap.put("3GP", 1003);
		sFileTypeMap.put("3GPP", 1003);
		sFileTypeMap.put("3G2", 1003);
		sFileTypeMap.put("3GPP2", 1003);
		sFileTypeMap.put("MKV", 1003);
		sFileTypeMap.put("WEBM", 1003);
		sFileTypeMap.put("TS", 1003);
		sFileTypeMap.put("MTS", 1003);
		sFileTypeMap.put("M2TS", 1003);
		sFileTypeMap.put("AVI", 1003);
		sFileTypeMap.put("FLV", 1003);
		sFileTypeMap.put("F4V", 1003);
		sFileTypeMap.put("PFV", 1003);
		sFileTypeMap.put("FLA", 1003);
		sFileTypeMap.put("WMV", 1003);
		sFileTypeMap.put("ASF", 1003);

		sFileTypeMap.put("JPG", 1001);
		sFileTypeMap.put("JPEG", 1001);
		sFileTypeMap.put("GIF", 1001);
		sFileTypeMap.put("PNG", 1001);
		sFileTypeMap.put("BMP", 1001);
		sFileTypeMap.put("WBMP", 1001);
		sFileTypeMap.put("WEBP", 1001);
		sFileTypeMap.put("MPO", 1001);

		sFileTypeMap.put("TXT", 1005);
		sFileTypeMap.put("HTM", 1005);
		sFileTypeMap.put("HTML", 1005);
		sFileTypeMap.put("PDF", 1005);
		sFileTypeMap.put("DOC", 1005);
		sFileTypeMap.put("XLS", 1005);
		sFileTypeMap.put("PPT", 1005);
		
		sFileTypeMap.put("FLAC", 1002);
		sFileTypeMap.put("DOCX", 1005);
		sFileTypeMap.put("DOTX", 1005);

		sFileTypeMap.put("XLSX", 1005);
		sFileTypeMap.put("XLTX", 1005);
		sFileTypeMap.put("PPTX", 1005);
		sFileTypeMap.put("POTX", 1005);
		sFileTypeMap.put("PPSX", 1005);

		
		sFileTypeMap.put("ZIP", 1006);
		sFileTypeMap.put("APK", 1004);
	}

	/**
	 * Throws NullPointerException for codes that getFileList does not map, because the list is
	 * null.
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
	 * Returns null for an unmapped type or a pos past the end. A negative pos still throws from
	 * List.get.
	 */
	public String GetFileName(int type, int pos) {
		List<OnlineFileInfo> lTemp  = getFileList(type);
		String ret = null;
		if (lTemp != null && lTemp.size() > pos) {
			OnlineFileInfo t = lTemp.get(pos);
			ret = t.mfileName;
		}
		return ret;
	}
	
	/**
	 * Codes outside 1001-1006 return 0 instead of throwing.
	 */
	public long GetTypeSize(int type) {
		long ret = 0;
		if (type >= 1001 && type < 1007) {
			ret = mTypeSize[type - 1001];
		}
		return ret;
	}
	
	/**
	 * Unlike GetFileName, location is not range-checked, so List.get throws when it is out of
	 * range.
	 */
	public OnlineFileInfo GetOnlineFileInfo(int type, int location) {
		List<OnlineFileInfo> lTemp  = getFileList(type);
		if (lTemp != null) {
			return lTemp.get(location);
		}
		return null;
	}
	
	public OnlineFileInfo GetCurrentFileInfo(int location) {

		if (lstWorkingList != null) {
			return lstWorkingList.get(location);
		}
		return null;
	}
	
	// 1001-1006 are file types, 1008 the selection list, 1009 the search list, 1010 all files
	public List<OnlineFileInfo> getFileList(int type) {
		// Unknown codes, including 1007, return null. Codes 1008 and 1009 both return the same
		// working list.
		List<OnlineFileInfo> ret = null;
		switch (type) {
		case 1010:
			ret = lstAllFileList;
			break;
		case 1001:
			ret = lstPicFile;
			break;
		case 1003:
			ret = lstVidFile;
			break;
		case 1002:
			ret = lstMusicFile;
			break;
		case 1005:
			ret = lstTextFile;
			break; 
		case 1004:
			ret = lstApkFile;
			break;
		case 1006:
			ret = lstZipFile;
			break;
		case 1008:
			ret = getSelectList();
			break;
		case 1009:
			ret = getSearchList();
			break;
		}
		return ret;
	}
	
	/**
	 * mCurrentWorkType becomes 1009 whatever type is passed. Passing 1008 or 1009 leaves the list
	 * empty, because the source is the working list cleared on the next line.
	 */
	public void startSearch(int type) {
		mCurrentWorkType = 1009;
		lstWorkingList.clear();
		lstWorkingList.addAll(getFileList(type));

	}
	
	/**
	 * Case-sensitive substring match that fills the working list in place and returns it, so
	 * callers hold the live list. An empty key matches every entry. Passing 1008 or 1009 gives an
	 * empty result, because the source is cleared before the loop.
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
	 * Also sets mode 1009. Flags are cleared on the entry objects themselves, which the per-type
	 * lists share. Passing 1008 or 1009 leaves the list empty.
	 */
	public void startSelect(int type) {
		mCurrentWorkType = 1009;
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
	 * The count is tracked apart from the flags, so each call must match one flag change. It is
	 * clamped to 0 through the working list size.
	 */
	public void SelectedAdd() {
		lSelectedCount++;
		if (lSelectedCount > lstWorkingList.size()) {
			lSelectedCount = lstWorkingList.size();
		}
	}
	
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
	 * Names starting with a dot are skipped unless the show-hidden preference is on. The
	 * preference is read fresh on each call.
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
	 * The array is sized by lSelectedCount, which must equal the number of flagged entries.
	 * Otherwise the array ends with null slots, or the loop throws ArrayIndexOutOfBoundsException.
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
	 * Each entry goes into the working list and into the list for its mType. Entries with an
	 * unmapped mType land only in the working list.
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
	
	/**
	 * Clears the lists only. mTypeSize, lSelectedCount and mCurrentWorkType keep their values.
	 */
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
	 * Sorts in place: folders first, then each group by full path, ignoring case.
	 */
	public void sortByFullPath(List<OnlineFileInfo> lstFileList) {
		
		Collections.sort(lstFileList, new Comparator<OnlineFileInfo>() {
			
			@Override
			public int compare(OnlineFileInfo lhs, OnlineFileInfo rhs) {
				boolean isLhsParentDirectory = lhs.mIsFolder;
	            boolean isRhsParentDirectory = rhs.mIsFolder;
	            
	            if (!isLhsParentDirectory && !isRhsParentDirectory) {
	                return lhs.mFullPath.compareToIgnoreCase(rhs.mFullPath);
	            } else if (isLhsParentDirectory && isRhsParentDirectory) {
	                return lhs.mFullPath.compareToIgnoreCase(rhs.mFullPath);
	            }

	            return isLhsParentDirectory ? -1 : 1;
			}
		});
	}
	
}
