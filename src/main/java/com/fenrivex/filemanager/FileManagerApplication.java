package com.fenrivex.filemanager;

import android.app.Application;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.fenrivex.filemanager.bean.SmbInfo;
import com.fenrivex.filemanager.navigation.MyFileManager;
import com.fenrivex.filemanager.smbstreamer.Streamer;
import com.litesuits.orm.LiteOrm;

/**
 * The application: opens the database behind DataOperation and creates the shared
 * MyFileManager before any screen starts. It keeps the SMB hosts found or added, and the streamer
 * through which SMB files are played.
 */
public class FileManagerApplication extends Application {
	private static final String DB_NAME = "filemanager.db";

	private static FileManagerApplication mInstance;
	private static LiteOrm mFinalDb;
	public static Streamer s = Streamer.getInstance();
	public List<SmbInfo> mSmbinfoList = new ArrayList<SmbInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mFinalDb = LiteOrm.newSingleInstance(this, DB_NAME);
		MyFileManager.onCreate(this);
	}

	@Override
	public void onTerminate() {
		MyFileManager.onTerminate();
		super.onTerminate();
	}

	public static FileManagerApplication getInstance() {
		return mInstance;
	}

	public static LiteOrm getFinalDb() {
		return mFinalDb;
	}

	public List<SmbInfo> getmSmbinfoList() {
		return mSmbinfoList;
	}

	public static void makeToast(String text) {
		Toast.makeText(mInstance, text, Toast.LENGTH_SHORT).show();
	}
}
