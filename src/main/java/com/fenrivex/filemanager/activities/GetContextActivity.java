package com.fenrivex.filemanager.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrivex.filemanager.navigation.MyAdapter;
import com.fenrivex.filemanager.navigation.MyFileManager;
import com.selrelio.filemanager.R;

/**
 * The GET_CONTENT picker: lists the volumes and folders like the all-files page. Tapping a folder
 * opens it; tapping a file makes MyFileManager.onFileClicked return the file's URI as this
 * activity's result and finish it. Back goes up a folder, and at the volume list cancels.
 */
public class GetContextActivity extends Activity {

	private MyFileManager fm;
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.navigation_list, null);
		setContentView(v);
		fm = MyFileManager.getFm();
		mAdapter = new MyAdapter(this, v, fm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fm.setFileChangeListener(mAdapter);
		fm.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fm.setFileChangeListener(null);
		fm.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (fm.isCurrentRoot()) {
			super.onBackPressed();
		} else {
			mAdapter.onBackPressed();
		}
	}
}
