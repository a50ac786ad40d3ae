package com.fenrivex.filemanager.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrivex.filemanager.FileManagerApplication;

import java.io.InvalidClassException;

/**
 * Reads and writes the FileManagerSettings values in the application's settings file.
 */
public final class Preferences {
	private static final String SETTINGS_FILENAME = "com.fenrivex.filemanager";

	private Preferences() {
	}

	public static SharedPreferences getSharedPreferences() {
		return FileManagerApplication.getInstance().getSharedPreferences(SETTINGS_FILENAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The value must have the type of the setting's default value (all settings are Boolean).
	 * With applyUpdate it is written in the background, otherwise before this returns.
	 */
	public static void savePreference(FileManagerSettings setting, Object value, boolean applyUpdate)
			throws InvalidClassException {
		Object def = setting.getDefaultValue();
		if (value == null || value.getClass() != def.getClass()) {
			throw new InvalidClassException(setting.getId(), "expected " + def.getClass().getName());
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(setting.getId(), (Boolean) value);
		if (applyUpdate) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
