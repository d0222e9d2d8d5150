package com.solneren.android.prometheus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/**
 * The start command (see README): the stand-in server and the app from its launcher activity;
 * prints what the first screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(18080, 18081, 18082);
		Stage stage = Robolectric.buildActivity(Stage.class).setup().get();
		// Each round advances the main looper by 100 ms and then sleeps 50 ms of real time, so
		// server responses on other threads can arrive. 20 rounds give 2 s of looper time and
		// about 1 s of wall time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View decor = stage.getWindow().getDecorView();
		Object popup = AppContext.getViewManager().getPopup().getView();
		System.out.println("== title: " + ((android.widget.TextView) stage.findViewById(R.id.head_title)).getText()
				+ (popup != null ? "  (popup: " + popup.getClass().getSimpleName() + ")" : ""));
		for (String text : AppCase.texts(decor)) {
			System.out.println("   " + text);
		}
		// Native graphics mode makes draw produce real pixels, sized by the decor view's laid-out
		// width and height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
		server.stop();
	}
}
