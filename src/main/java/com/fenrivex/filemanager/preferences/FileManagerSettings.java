package com.fenrivex.filemanager.preferences;

/**
 * The stored settings: each has its preference key and the value used while nothing is stored.
 */
public enum FileManagerSettings {
	SETTINGS_SHOW_HIDDEN("fm_show_hidden", Boolean.FALSE);

	private final String mId;
	private final Object mDefaultValue;

	private FileManagerSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
