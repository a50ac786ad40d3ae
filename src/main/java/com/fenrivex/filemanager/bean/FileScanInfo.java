package com.fenrivex.filemanager.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;

/**
 * A file found by a scan: OWENER is the directory it belongs to, LAST its time in milliseconds,
 * ISDELETE whether it has been removed. id is assigned when the row is saved.
 */
public class FileScanInfo {
	@PrimaryKey
	private long id;
	private String OWENER;
	private long LAST;
	private boolean ISDELETE;
}
