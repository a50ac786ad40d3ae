package com.fenrivex.filemanager;

import android.os.Bundle;

import com.selrelio.filemanager.R;

import flydroid.app.FlyActivity;

import org.swiftp.ServerControlActivity;

public class FileManagerServerControlFrame extends FlyActivity {

	/**
	 * Static reference to the most recently created instance.
	 */
	public static FileManagerServerControlFrame mFileManagerServerControlFrame = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFileManagerServerControlFrame = this;
		setSwipeBackEnable(true);
		setActivityContentView(R.layout.activity_init);
		showBackKey(true);
		setTitle2(getResources().getString(R.string.tab_remote));

		ServerControlActivity mServerControlFragment = new ServerControlActivity();
		// addFragment puts this on the platform back stack, but Back still closes the screen:
		// FragmentActivity's Back pops only the support library's back stack.
		FragmentUtil.addFragment(this, R.id.contentLayout, mServerControlFragment);
	}
}
