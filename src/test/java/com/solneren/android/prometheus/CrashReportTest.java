/*
 * Checks that an uncaught exception on a background thread is written to a crash log, which the
 * next start uploads to the stub server and then deletes.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CrashReportTest extends AppCase {

	private static int uploaded() {
		// The server's threads also write the logs, so they are read under the store's lock.
		synchronized (server.store) {
			return server.store.logs.size();
		}
	}

	@Test
	public void crashLogIsUploadedAtNextStart() throws Exception {
		// Counts the logs already there, so only a new upload satisfies the wait.
		int before = uploaded();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join();

		restartApp();
		idleUntil("crash log upload", () -> uploaded() > before);
		String log;
		synchronized (server.store) {
			log = server.store.logs.get(before);
		}
		assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
		assertTrue(log, log.contains("CrashReportTest"));
		assertFalse(new File(stage.getFilesDir(), "crash/crash.log").exists());
	}
}
