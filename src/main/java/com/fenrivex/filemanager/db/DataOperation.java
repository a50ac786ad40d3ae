/*
 * Wraps the database returned by FileManagerApplication.getFinalDb, queried with LiteOrm
 * QueryBuilders, in static helpers for three record types: AppScanMap directory entries, AppInfo
 * app records and FileScanInfo scan results. The save helpers are upserts. They look a record up
 * by its key column (DIR_NAME or APP_ID), call save when nothing matches and update otherwise.
 * AppScanMap entries also get their STATE set from whether their directory exists with content
 * under the external storage root. Query helpers swallow exceptions; some return null for an empty
 * or failed query and others return an empty list, so callers must check which one they use.
 */
package com.fenrivex.filemanager.db;

import android.os.Environment;

import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.bean.AppInfo;
import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.bean.FileScanInfo;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataOperation {
    /**
     * Read once at class load. Directory names are appended with no separator added, so a DIR_NAME
     * of "/foo" under root "/storage/emulated/0" gives "/storage/emulated/0/foo".
     */
    public static final String SD_CARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * Inserts or refreshes one directory entry keyed by DIR_NAME. STATE becomes "enable" when
     * isDirExis finds a non-empty directory and "disable" otherwise. A null argument does nothing,
     * and exceptions are printed and swallowed.
     */
    public static void saveAppDirs(AppScanMap retrieveData) {
        if (retrieveData != null) {
            try {
                AppScanMap mretrieveData = getAppDirs(retrieveData);
                if (mretrieveData == null) {
                    if (isDirExis(SD_CARD_ROOT
                            + retrieveData.getDIR_NAME())) {
                        retrieveData.setSTATE("enable");
                    } else {
                        retrieveData.setSTATE("disable");
                    }
                    FileManagerApplication.getFinalDb()
                            .save(retrieveData);
                } else {
                    // When a row already exists, only the stored row's STATE is recomputed and
                    // written back; other fields of the passed object are not copied onto it.
                    if (isDirExis(SD_CARD_ROOT
                            + mretrieveData.getDIR_NAME())) {
                        mretrieveData.setSTATE("enable");
                    } else {
                        mretrieveData.setSTATE("disable");
                    }
                    FileManagerApplication.getFinalDb().update(
                            mretrieveData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for a path that exists and lists at least one entry. For a plain file listFiles
     * returns null, so the length check throws and the caught exception leaves false; an empty
     * directory also gives false.
     */
    public static boolean isDirExis(String path) {
        boolean ret = false;
        try {
            File f = new File(path);
            if (f.exists()) {
                if (f.listFiles().length > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Enabled entries with DIR_TYPE "2"; null, not an empty list, when nothing matches or the
     * query fails.
     */
    public static List<AppScanMap> getAppDirs() {
        try {
            QueryBuilder<AppScanMap> qb = new QueryBuilder<AppScanMap>(
                    AppScanMap.class).whereEquals("STATE",
                    "enable").whereAppendAnd()
                    .whereEquals("DIR_TYPE", "2");
            List<AppScanMap> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            if (list == null || list.size() <= 0) {
                return null;
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Concatenates two queries: enabled entries with DIR_TYPE "0", then enabled entries with
     * NOTIFICATION "1". No de-duplication is done, so a row meeting both appears twice. Any
     * exception makes the result null rather than a partial list.
     */
    public static List<AppScanMap> getScanAppDirs() {
        List<AppScanMap> list = null;
        try {
            list = new ArrayList<AppScanMap>();
            QueryBuilder<AppScanMap> qb = new QueryBuilder<AppScanMap>(
                    AppScanMap.class).whereEquals("STATE",
                    "enable").whereAppendAnd()
                    .whereEquals("DIR_TYPE", "0");
            List<AppScanMap> list1 = FileManagerApplication.getFinalDb()
                    .query(qb);
            list.addAll(list1);

            qb = new QueryBuilder<AppScanMap>(AppScanMap.class).whereEquals(
                    "STATE", "enable").whereAppendAnd()
                    .whereEquals("NOTIFICATION", "1");
            list1 = FileManagerApplication.getFinalDb().query(qb);
            list.addAll(list1);
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Every AppScanMap row, or null when the table is empty or the query throws.
     */
    public static List<AppScanMap> getAllAppDirs() {
        List<AppScanMap> list = null;
        try {
            list = FileManagerApplication.getFinalDb().query(
                    AppScanMap.class);
        } catch (Exception e) {
        }
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list;
    }

    /**
     * First row whose DIR_NAME equals the argument's, or null on no match; a null argument throws
     * inside the try and also yields null.
     */
    public static AppScanMap getAppDirs(AppScanMap retrieveData) {
        AppScanMap mretrieveData = null;
        try {
            QueryBuilder<AppScanMap> qb = new QueryBuilder<AppScanMap>(
                    AppScanMap.class).whereEquals("DIR_NAME",
                    retrieveData.getDIR_NAME());
            List<AppScanMap> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            if (list != null && list.size() > 0) {
                mretrieveData = list.get(0);
            }
        } catch (Exception e) {
        }
        return mretrieveData;
    }

    /**
     * First AppInfo with the same APP_ID, or null on no match or any exception, a null argument
     * included.
     */
    public static AppInfo getApps(AppInfo retrieveData) {
        AppInfo mretrieveData = null;
        try {
            QueryBuilder<AppInfo> qb = new QueryBuilder<AppInfo>(
                    AppInfo.class).whereEquals("APP_ID", retrieveData
                    .getAPP_ID());
            List<AppInfo> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            if (list != null && list.size() > 0) {
                mretrieveData = list.get(0);
            }
        } catch (Exception e) {
        }
        return mretrieveData;
    }

    public static AppInfo getApps(String APP_ID) {
        AppInfo mretrieveData = null;
        try {
            QueryBuilder<AppInfo> qb = new QueryBuilder<AppInfo>(
                    AppInfo.class).whereEquals("APP_ID", APP_ID);
            List<AppInfo> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            if (list != null && list.size() > 0) {
                mretrieveData = list.get(0);
            }
        } catch (Exception e) {
        }
        return mretrieveData;
    }

    public static void saveAppDirsList(List<AppScanMap> retrieveData) {
        if (retrieveData != null) {
            for (int i = 0; i < retrieveData.size(); i++) {
                saveAppDirs(retrieveData.get(i));
            }
        }
    }

    /**
     * Unlike getAllAppDirs this never returns null: an empty table or failed query gives an empty
     * list.
     */
    public static List<AppScanMap> getAppDirsList() {
        List<AppScanMap> FSlist = new ArrayList<AppScanMap>();
        try {
            QueryBuilder<AppScanMap> qb = new QueryBuilder<AppScanMap>(
                    AppScanMap.class);
            List<AppScanMap> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            if (list != null && list.size() > 0) {
                FSlist.addAll(list);
            }
        } catch (Exception e) {
        }
        return FSlist;
    }

    public static void saveAppslList(List<AppInfo> listApps) {
        if (listApps != null) {
            for (int i = 0; i < listApps.size(); i++) {
                saveApps(listApps.get(i));
            }
        }
    }

    /**
     * Upsert keyed by APP_ID. Unlike saveAppDirs, the update writes the passed object itself, and
     * database exceptions here are not caught.
     */
    public static void saveApps(AppInfo retrieveData) {
        if (retrieveData != null) {
            AppInfo mretrieveData = getApps(retrieveData);
            if (mretrieveData == null) {
                FileManagerApplication.getFinalDb().save(retrieveData);
            } else {
                FileManagerApplication.getFinalDb().update(retrieveData);
            }
        }
    }

    /**
     * Inserts with no prior lookup and no exception handling; null is ignored.
     */
    public static void saveFileScanInfo(FileScanInfo fileScanInfo) {
        if (fileScanInfo != null) {
            FileManagerApplication.getFinalDb().save(fileScanInfo);
        }
    }

    public static void deleteFileScanInfo() {
        FileManagerApplication.getFinalDb().deleteAll(FileScanInfo.class);
    }

    /**
     * Rows with ISDELETE false, newest LAST first. If the query returns null, addAll throws and
     * the caught exception leaves an empty list.
     */
    public static List<FileScanInfo> getFileScanInfosMain() {
        List<FileScanInfo> FSlist = new ArrayList<FileScanInfo>();
        try {
            QueryBuilder<FileScanInfo> qb = new QueryBuilder<FileScanInfo>(
                    FileScanInfo.class).whereEquals("ISDELETE", false)
                    .appendOrderDescBy("LAST");
            List<FileScanInfo> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            FSlist.addAll(list);
        } catch (Exception e) {
        }
        return FSlist;
    }

    public static List<FileScanInfo> getFileScanInfosAll() {
        List<FileScanInfo> FSlist = new ArrayList<FileScanInfo>();
        try {
            QueryBuilder<FileScanInfo> qb = new QueryBuilder<FileScanInfo>(
                    FileScanInfo.class);
            List<FileScanInfo> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            FSlist.addAll(list);
        } catch (Exception e) {
        }
        return FSlist;
    }

    /**
     * Rows whose OWENER equals PATH, LAST descending, regardless of ISDELETE; empty on no match or
     * failure.
     */
    public static List<FileScanInfo> getFileScanInfosOther(String PATH) {
        List<FileScanInfo> FSlist = new ArrayList<FileScanInfo>();
        try {
            QueryBuilder<FileScanInfo> qb = new QueryBuilder<FileScanInfo>(
                    FileScanInfo.class).whereEquals("OWENER", PATH)
                    .appendOrderDescBy("LAST");
            List<FileScanInfo> list = FileManagerApplication.getFinalDb()
                    .query(qb);
            FSlist.addAll(list);
        } catch (Exception e) {
        }
        return FSlist;
    }

    /**
     * With ConflictAlgorithm.Replace a constraint clash replaces the conflicting row instead of
     * failing.
     */
    public static void updateFileScanInfos(FileScanInfo fInfo) {
        FileManagerApplication.getFinalDb().update(fInfo,
                ConflictAlgorithm.Replace);
    }
}
