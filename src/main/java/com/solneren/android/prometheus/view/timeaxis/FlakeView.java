/*
 * onSizeChanged builds a fixed set of flakes for the current size. onDraw then moves each flake on
 * by the seconds since the last frame and draws its bitmap translated and rotated. prevTime links
 * one frame to the next, and it is reset whenever the flakes are rebuilt.
 */
package com.solneren.android.prometheus.view.timeaxis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.solneren.android.prometheus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoration above the time axis: a few droid flakes fall slowly and twinkle. Each drawn frame
 * moves them on by the time passed and asks for the next frame, so the animation runs only while
 * the view is on screen.
 */
public class FlakeView extends View {

	/**
	 * Number of flakes, built again on every size change.
	 */
	private static final int FLAKES = 10;

	private final List<Flake> flakes = new ArrayList<Flake>();
	private final Bitmap droid;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private long prevTime;

	public FlakeView(Context context) {
		super(context);
		droid = BitmapFactory.decodeResource(getResources(), R.drawable.droid);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		flakes.clear();
		for (int i = 0; i < FLAKES; i++) {
			flakes.add(Flake.createFlake(w, h, droid));
		}
		// Resetting the clock stops the first frame from moving flakes by all the time spent
		// before layout.
		prevTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// A 16 ms frame gives secs 0.016, so a speed of 100 moves a flake 1.6 px.
		float secs = (now - prevTime) / 1000f;
		prevTime = now;
		for (Flake flake : flakes) {
			flake.y += flake.speed * secs;
			// 落出底部后从顶部重新落下
			if (flake.y > getHeight()) {
				// Starting one bitmap height above the top lets the flake slide in rather than pop
				// up.
				flake.y = -flake.height;
				flake.x = (float) Math.random() * getWidth();
			}
			flake.rotation += flake.rotationSpeed * secs;
			// Alpha (0-255) moves by alphaModifyValue/5 a frame and turns back at either end.
			flake.alpha += flake.alphaModifyValue / 5;
			if (flake.alpha <= 0 || flake.alpha >= 255) {
				// Brought back into 0-255 before reversing, since setAlpha takes that range.
				flake.alpha = Math.max(0, Math.min(255, flake.alpha));
				flake.alphaModifyValue = -flake.alphaModifyValue;
			}
			paint.setAlpha(flake.alpha);
			// save and restore keep one flake's translate and rotate from carrying over to the
			// next.
			canvas.save();
			canvas.translate(flake.x, flake.y);
			// The pivot is the bitmap centre, measured from the flake's top-left corner.
			canvas.rotate(flake.rotation, flake.width / 2f, flake.height / 2f);
			canvas.drawBitmap(flake.bitmap, 0, 0, paint);
			canvas.restore();
		}
		postInvalidateOnAnimation();
	}
}
