/*
 * A single static instance serves as the installed default handler and as the source of the saved
 * log. init must run before a crash for anything to be written, because dir() gives null without a
 * Context. uncaughtException writes the log first and hands the exception on afterwards, so the
 * write is done before the previous handler runs.
 */
package com.solneren.android.prometheus.crash;

import android.content.Context;

import com.solneren.android.prometheus.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the stack trace of an uncaught exception to files/crash/crash.log, then lets the
 * previous default handler end the process as usual. The next start collects that log with
 * takeCrashLog() and uploads it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String DIR = "/crash/";
	private static final String FILE = "crash.log";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init must not make this handler its own successor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing is only printed, so the exception still reaches the previous
		// handler.
		try {
			StringWriter trace = new StringWriter();
			PrintWriter writer = new PrintWriter(trace);
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
			FileUtil.writeFile(dir(), FILE, trace.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * The log saved by the last crash, or null if there is none. The file is deleted, so each
	 * log is handed out once.
	 */
	public static String takeCrashLog() {
		String dir = instance.dir();
		// Before init there is no Context, so null is returned without touching the disk.
		if (dir == null || !new File(dir + FILE).exists()) {
			return null;
		}
		String log = FileUtil.readFile(instance.context, dir, FILE);
		FileUtil.deleteFile(dir, FILE);
		return log;
	}

	private String dir() {
		// DIR starts and ends with a slash, so the result is the files path plus "/crash/", ready
		// for FILE to be appended.
		return context == null ? null : context.getFilesDir().getAbsolutePath() + DIR;
	}
}
