/*
 * Resizes a bitmap to an exact width and height. Each axis is scaled on its own, so a 200×100
 * source zoomed to 100×100 gets factors 0.5 and 1.0.
 */
package com.solneren.android.prometheus.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	// 缩放到指定宽高
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / w, (float) height / h);
		// The true flag turns on filtering, which smooths the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
