/*
 * Models one falling flake for a snow-style animation: createFlake gives it a random size,
 * position and fade step, starting with fixed speed and no rotation. It also hands out a scaled
 * copy of the source bitmap that is shared through a static cache, so flakes of equal width reuse
 * one bitmap.
 */
package com.solneren.android.prometheus.view.timeaxis;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class Flake {
	float x, y;

	int width, height, alpha;

	float rotation, speed, rotationSpeed;

	int alphaModifyValue;

	Bitmap bitmap;

	// scaled bitmaps cached by width
	static HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

	static Flake createFlake(float xRange, float yRange, Bitmap originalBitmap) {
		Flake flake = new Flake();
		// Math.random() is in [0,1), so the width is 5 to 19 pixels.
		flake.width = (int) (5 + (float) Math.random() * 15);
		float hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
		// Keeps the source aspect ratio: a 100x50 source with width 10 gives height 5.
		flake.height = (int) (flake.width * hwRatio);

		flake.x = 0 + (float) Math.random() * xRange;
		flake.y = 0 + (float) Math.random() * yRange;
		flake.speed = 40;
		flake.alpha = (int) (0 + (float) Math.random() * 100);
		// Always negative, from -5 to -24.
		flake.alphaModifyValue = -(int) (5 + (float) Math.random() * 20);
		flake.rotation = 0;
		flake.rotationSpeed = 0;

		// The cache is keyed only by width, so every flake of a given width shares the first
		// bitmap scaled to that width.
		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}
		return flake;
	}
}
