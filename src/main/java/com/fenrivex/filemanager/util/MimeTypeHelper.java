package com.fenrivex.filemanager.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeHelper {
	private static final String ALL_MIME_TYPES = "*/*";

	private MimeTypeHelper() {
	}

	/**
	 * The MIME type for the extension of the path, or ALL_MIME_TYPES when the system knows none.
	 */
	public static String getMimeType(Context context, String path) {
		String ext = FileHelper.getExtension(path).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mime != null ? mime : ALL_MIME_TYPES;
	}
}
