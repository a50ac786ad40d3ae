/*
 * Scales a dp value by the display density: 10 dp at density 2.0 gives 20 pixels.
 */
package com.fenrivex.filemanager.util;

import android.content.Context;

public final class AndroidHelper {

	private AndroidHelper() {
	}

	public static float convertDpToPixel(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
