package com.fenrivex.filemanager.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;

/** An app known by APP_ID, the row's key, with its package name. */
public class AppInfo {
	@PrimaryKey
	private String APP_ID;
	private String PACKAGE_NAME;

	public String getAPP_ID() {
		return APP_ID;
	}

	public String getPACKAGE_NAME() {
		return PACKAGE_NAME;
	}
}
