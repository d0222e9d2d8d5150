/*
 * Reads server addresses from the server.properties asset and builds URLs and local file paths
 * from them. initialize always refreshes the screen height and the download directory in Contants,
 * but parses the properties only while http is unset, so later calls keep the first values. Every
 * other method reads the static fields, so initialize must run first.
 */
package com.solneren.android.prometheus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solneren.android.prometheus.util.DateUtil;
import com.solneren.android.prometheus.util.FileUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * 服务器地址与本地路径, 地址取自 assets/server.properties
 */
public final class Config {

	private static final String SETTINGS = "server.properties";

	private static String http;
	private static String[] chatServer;
	private static String[] mqServer;

	public static void initialize(Context context) {
		Contants.displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		Contants.basePath = context.getFilesDir().getAbsolutePath() + "/web/";
		if (http != null) {
			return;
		}
		Properties p = new Properties();
		try {
			InputStream is = context.getAssets().open(SETTINGS);
			p.load(is);
			is.close();
		} catch (Exception e) {
			AppLog.e("config", "cannot read " + SETTINGS + ": " + e);
		}
		// split on ":" gives one entry per part, e.g. "a:9000" gives "a" and "9000".
		chatServer = p.getProperty("chat", "").split(":");
		mqServer = p.getProperty("mq", "").split(":");
		http = p.getProperty("http", "");
	}

	// 接口地址
	public static String url(String api) {
		return http + api;
	}

	// 页面中访问的服务器地址
	public static String remoteHttp() {
		return http;
	}

	// 版本信息地址
	public static String resourceUpdate() {
		return http + "update/changelog";
	}

	// 页面地址: 优先下载的资源, 否则为安装包内的页面
	public static String htmlPath(String file) {
		if (FileUtil.exists(Contants.basePath, file)) {
			return "file://" + Contants.basePath + file;
		}
		return "file:///android_asset/web/" + file;
	}

	public static String[] getChatServer() {
		return chatServer;
	}

	public static String[] getMQServer() {
		return mqServer;
	}

	// 聊天图片文件, suffix "s" 为缩略图
	public static String createChatImageFile(String suffix) {
		return FileUtil.createFileOnSD("/Prometheus/file/pic/", stamp() + suffix + ".jpg");
	}

	// 聊天语音文件
	public static String createChatVoiceFile() {
		return FileUtil.createFileOnSD("/Prometheus/file/voice/", stamp() + ".amr");
	}

	private static String stamp() {
		// A millisecond stamp keeps files created within the same second apart.
		return DateUtil.date2Str(new Date(), "yyyyMMddHHmmssSSS");
	}

	public static Bitmap loadBitmap(Context context, String url) {
		return FileUtil.getBitmapbyPath(context, Contants.basePath, url);
	}

	public static Drawable loadDrawable(Context context, String iconName) {
		return FileUtil.getDrawablebyPath(context, Contants.basePath, iconName);
	}
}
