/*
 * Lazily created singleton that reads and writes resource files relative to Contants.basePath
 * through FileUtil. Every getInstance call replaces the stored Context, so the readers use
 * whichever context was passed last. Each reader returns the file's text, or the bundled asset
 * copy when the local file is missing, and null when neither can be read.
 */
package com.solneren.android.prometheus.util;

import android.content.Context;

import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Contants;

import java.io.File;

public class ResourceUtils {
	private static final String TAG = "ResourceUtils";
	public static final String ResourceReady = "ResourceReady";
	private static ResourceUtils mResourceUtils;
	private static Context mcontext;

	
	
	public static ResourceUtils getInstance(Context context) {
		mcontext = context;
		if (mResourceUtils == null) {
			mResourceUtils = new ResourceUtils();
		}
		return mResourceUtils;
	}

	

	public boolean checkFileIfExists(String path) {
		// path is used as given, not joined to basePath as isFileExist does.
		File mfile = new File(path);
		if (!mfile.exists()) {
			AppLog.e(TAG, "文件不存在   path：" + path);
			return false;
		}
		return true;
	}

	public String getBankData() {
		String result =FileUtil.readFile(mcontext, Contants.basePath, "data/bank.json");
		AppLog.i(TAG, " getBankData     result:" + result);
		return result;
	}

	public String getBankCityData() {
		String result = FileUtil.readFile(mcontext, Contants.basePath, "data/city.json");
		AppLog.i(TAG, " getBankCityData     result:" + result);
		return result;
	}

	public String getOfflineProductData() {
		String result = FileUtil.readFile(mcontext, Contants.basePath, "data/product.json");
		AppLog.i(TAG, " getOfflineProductData     result:" + result);
		return result;
	}

	public String getResourceVersion() {
		String result = FileUtil.readFile(mcontext, Contants.basePath, "version");
		AppLog.i(TAG, " getResourceVersion     result:" + result);
		return result;
	}

	public String getFilelist() {
		String result = FileUtil.readFile(mcontext, Contants.basePath, "filelist");
		AppLog.i(TAG, " getFilelist     result:" + result);
		return result;
	}

	public static boolean isFileExist(String path) {
		return FileUtil.exists(Contants.basePath, path);

	}

	public static boolean deleteFile(String path) {
		return FileUtil.deleteFile(Contants.basePath, path);
	}

	public void writeResourceFile(String filename, byte[] content) {
		// Empty content deletes the file instead of writing it, following FileUtil.writeFile.
		FileUtil.writeFile(Contants.basePath, filename, content);
	}
}
