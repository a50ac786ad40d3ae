// Stand-in for the AbImageUtil of an outside library that no registry serves.
package com.fly.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AbImageUtil {

	/**
	 * Decodes the image file and crops its centre, scaled, to exactly width x height; null when
	 * the file does not decode.
	 */
	public static Bitmap cutImg(File file, int width, int height) {
		if (file == null || !file.exists() || width <= 0 || height <= 0)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(file.getPath(), opts);
		if (src == null)
			return null;
		float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
		int cw = Math.min(src.getWidth(), Math.max(1, Math.round(width / scale)));
		int ch = Math.min(src.getHeight(), Math.max(1, Math.round(height / scale)));
		Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
		Bitmap out = Bitmap.createScaledBitmap(crop, width, height, true);
		if (crop != src && crop != out)
			crop.recycle();
		if (src != out)
			src.recycle();
		return out;
	}
}
