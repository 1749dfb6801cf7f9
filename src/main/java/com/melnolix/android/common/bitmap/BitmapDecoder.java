package com.melnolix.android.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
	public static Bitmap decodeSampled(String pathName, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		double numerator = 1;
		if (reqWidth > 0 && reqHeight <= 0) {
			// The ratio is rounded up: a 3000-wide image with reqWidth 2000 gives 2.
			numerator = Math.ceil((double) options.outWidth / reqWidth);
		} else if (reqHeight > 0 && reqWidth <= 0) {
			numerator = Math.ceil((double) options.outHeight / reqHeight);
		} else if (reqWidth > 0 && reqHeight > 0) {
			double wNumerator = 1;
			double hNumerator = 1;
			wNumerator = Math.ceil((double) options.outWidth / reqWidth);
			hNumerator = Math.ceil((double) options.outHeight / reqHeight);
			// With both bounds set the larger ratio wins, so the result fits inside both limits.
			numerator = wNumerator > hNumerator ? wNumerator : hNumerator;
		}
		if (numerator > 1) {
			options.inSampleSize = (int) numerator;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel instead of four and drops the alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(pathName, options);
	}
}
