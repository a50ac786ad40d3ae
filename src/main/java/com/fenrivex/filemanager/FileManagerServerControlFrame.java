package com.fenrivex.filemanager;

import android.os.Bundle;

import com.selrelio.filemanager.R;

import flydroid.app.FlyActivity;

import org.swiftp.ServerControlActivity;

public class FileManagerServerControlFrame extends FlyActivity {

	/**
	 * Static reference to the most recently created instance.
	 */
	public static FileManagerServerControlFrame mFileManagerFileListFrame = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFileManagerFileListFrame = this;
		setSwipeBackEnable(true);
		setActivityContentView(R.layout.activity_init);
		showBackKey(true);
		setTitle2(getResources().getString(R.string.tab_remote));

		ServerControlActivity mLoginAnimFragment = new ServerControlActivity();
		// addFragment puts this on the back stack, so the first Back press pops the fragment and
		// leaves the container empty.
		FragmentUtil.addFragment(this, R.id.contentLayout, mLoginAnimFragment);
	}
}
