package com.fenrivex.filemanager;

import android.app.Application;
import android.widget.Toast;

import com.fenrivex.filemanager.navigation.MyFileManager;
import com.litesuits.orm.LiteOrm;

/**
 * The application: opens the database behind DataOperation and creates the shared
 * MyFileManager before any screen starts.
 */
public class FileManagerApplication extends Application {
	private static final String DB_NAME = "filemanager.db";

	private static FileManagerApplication mInstance;
	private static LiteOrm mFinalDb;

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

	public static void makeToast(String text) {
		Toast.makeText(mInstance, text, Toast.LENGTH_SHORT).show();
	}
}
