package com.fenrivex.filemanager.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;

/**
 * An app's directory under the storage root. DIR_NAME (e.g. "/tencent") is the row's key;
 * STATE is "enable" or "disable", DIR_TYPE and NOTIFICATION select the directories to scan, and
 * DIRECT_NAME holds the label text.
 */
public class AppScanMap {
	@PrimaryKey
	private String DIR_NAME;
	private String DIRECT_NAME;
	private String APP_ID;
	private String DIR_TYPE;
	private String NOTIFICATION;
	private String STATE;

	public String getDIR_NAME() {
		return DIR_NAME;
	}

	public String getDIRECT_NAME() {
		return DIRECT_NAME;
	}

	public String getAPP_ID() {
		return APP_ID;
	}

	public void setSTATE(String STATE) {
		this.STATE = STATE;
	}
}
