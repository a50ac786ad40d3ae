package com.fenrivex.filemanager.bean;

/**
 * An entry of the SMB screen: a file or folder at an smb:// path, or a host found or added by hand (isHost).
 */
public class SmbInfo {
	public String name;
	public String path;
	public boolean isFile;
	public boolean isHost;

	public SmbInfo(String name, String path, boolean isFile) {
		this(name, path, isFile, false);
	}

	public SmbInfo(String name, String path, boolean isFile, boolean isHost) {
		this.name = name;
		this.path = path;
		this.isFile = isFile;
		this.isHost = isHost;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isFile() {
		return isFile;
	}
}
