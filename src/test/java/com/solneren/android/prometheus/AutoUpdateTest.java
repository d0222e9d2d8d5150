/*
 * Tests the app's startup update check against the backend server. When versions are equal nothing
 * changes. A newer app version prompts and downloads an APK to install, and newer resources fetch
 * the changed web files and then restart. Update checks run on AutoUpdate$Worker threads, so tests
 * join them before idling. restartHeld holds the server's store lock while the app restarts, so
 * the check cannot be answered before the new stage is set up.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.solneren.android.prometheus.view.html.HtmlHomeView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

public class AutoUpdateTest extends AppCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Puts back equal versions and the bundled web assets, so later tests see no update.
	 */
	@After
	public void serverBack() {
		server.setUpdate("1.0.0", null);
		server.setWebRoot(new File("src/main/assets/web"));
	}

	/** Waits for the update checks begun so far to end. */
	private static void joinUpdates() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class name and joined for up to 10 s each; a check whose
			// thread has not started yet is not seen.
			if (t.getClass().getName().endsWith("AutoUpdate$Worker")) {
				t.join(10000);
			}
		}
	}

	/** The app started anew; its update check waits on the server until this returns. */
	private void restartHeld() throws Exception {
		// Joining first keeps an earlier check from holding or waiting on the lock during the
		// restart.
		joinUpdates();
		synchronized (server.store) {
			restartApp();
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void equalVersionsChangeNothing() throws Exception {
		joinUpdates();
		idle();
		// With equal versions, nothing is written under basePath, no prompt appears, and no
		// activity is started.
		assertFalse(new File(Contants.basePath).exists());
		assertFalse(screenTexts().contains("更新提示"));
		assertNull(shadowOf(stage).getNextStartedActivity());
	}

	@Test
	public void newerAppAsksThenInstallsOnYes() throws Exception {
		server.setUpdate("2.0.0", null);
		restartHeld();
		idleUntil("update prompt", () -> screenTexts().contains("更新提示"));
		assertTrue(screenTexts().contains("当前版本  V1.0.0\n最新版本  V2.0.0\n\n版本 2.0.0\n\n是否升级?"));
		// Declining starts no download and no install, and the home page stays as content.
		stage.findViewById(R.id.alert_left_btn).performClick();
		joinUpdates();
		idle();
		File apk = new File(Environment.getExternalStorageDirectory(), "Prometheus/prometheus.apk");
		assertNull(shadowOf(stage).getNextStartedActivity());
		assertFalse(apk.exists());
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlHomeView);

		restartHeld();
		idleUntil("update prompt", () -> screenTexts().contains("更新提示"));
		// Before the storage state is set to mounted, accepting shows the SD-card error instead of
		// downloading.
		stage.findViewById(R.id.alert_right_btn).performClick();
		joinUpdates();
		idle();
		assertTrue(screenTexts().contains("SD卡不可用，无法下载升级包！"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		restartHeld();
		idleUntil("update prompt", () -> screenTexts().contains("更新提示"));
		stage.findViewById(R.id.alert_right_btn).performClick();
		joinUpdates();
		idle();
		// With storage mounted, accepting downloads the APK and opens it for install with the
		// package MIME type, and the stage finishes.
		Intent install = shadowOf(stage).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals("PK application package 2.0.0", read(apk.getPath()));
		assertTrue(stage.isFinishing());
	}

	@Test
	public void newerResourcesFetchChangedFilesThenRestart() throws Exception {
		File web = tmp.newFolder("web");
		write(web, "home.html", "<p>home 1</p>");
		write(web, "data/x.json", "{}");
		write(web, "data/y.json", "[]");
		server.setWebRoot(web);
		// The app version stays 1.0.0, so only the resources are newer and no prompt is expected.
		server.setUpdate("1.0.0", "1.0.9");
		restartHeld();
		awaitRestart();
		String base = Contants.basePath;
		assertEquals("<p>home 1</p>", read(base + "home.html"));
		assertEquals("{}", read(base + "data/x.json"));
		assertEquals("1.0.9", read(base + "version"));

		// only what changed on the server or went missing here is fetched again; 1.0.10 is newer than 1.0.9
		write(web, "home.html", "<p>home 2</p>");
		write(new File(base), "data/x.json", "mine");
		new File(base + "data/y.json").delete();
		server.setUpdate("1.0.0", "1.0.10");
		restartHeld();
		awaitRestart();
		assertEquals("<p>home 2</p>", read(base + "home.html"));
		assertEquals("mine", read(base + "data/x.json"));
		assertEquals("[]", read(base + "data/y.json"));
		assertEquals("1.0.10", read(base + "version"));

		// The third restart finds no newer version, and the home page loads from the local copy
		// under basePath.
		restartHeld();
		joinUpdates();
		idle();
		assertEquals("file://" + base + "home.html", shadowOf(web()).getLastLoadedUrl());
	}

	/** The update ends by restarting the stage, which ends the process. */
	private void awaitRestart() throws Exception {
		joinUpdates();
		// The posted restart reaches System.exit during idle, which throws ExitTrapped; the intent
		// started just before must target Stage. If idle returns normally, no restart happened.
		try {
			idle();
		} catch (ExitTrapped e) {
			Intent again = shadowOf(stage).getNextStartedActivity();
			assertEquals(Stage.class.getName(), again.getComponent().getClassName());
			return;
		}
		throw new AssertionError("no restart");
	}
}
