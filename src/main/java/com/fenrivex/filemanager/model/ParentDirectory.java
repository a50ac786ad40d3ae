package com.fenrivex.filemanager.model;

/**
 * The ".." entry of a listing, which leads up to the folder that holds the listed one.
 */
public class ParentDirectory extends FileSystemObject {
	public ParentDirectory(String parent) {
		super("..", parent, 0, 0, true);
	}
}
