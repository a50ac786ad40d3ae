package com.fenrivex.filemanager.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public final class StorageHelper {

	private StorageHelper() {
	}

	/**
	 * All storage volumes of the device, as StorageManager lists them.
	 */
	public static StorageVolume[] getStorageVolumes(Context context) {
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		return sm.getVolumeList();
	}
}
