// Stand-in for the AbLog of an outside library that no registry serves.
package com.fly.util;

import android.util.Log;

public class AbLog {
	private static final String TAG = "AbLog";

	public static void v(String message) {
		Log.v(TAG, message);
	}
}
