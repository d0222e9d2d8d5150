/*
 * Runs the startup update check on its own thread, with startup(context) as the entry point. It
 * fetches a JSON changelog, and if the app version is newer it asks the user through a
 * notification-driven confirm dialog, blocks until the answer arrives, streams the APK to external
 * storage and launches the installer. Otherwise it compares resource versions, fetches the remote
 * file list, downloads changed or missing files, and then rewrites the local file list and
 * version. The shared step field tells HttpListenerImpl how to treat each response, so it is set
 * before every request. shutdown unregisters the handler, drops the references and, if any
 * resource was downloaded, posts a RecreateStage notification.
 */
package com.solneren.android.prometheus.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.garnoro.android.common.TypeUtil;
import com.garnoro.android.common.http.HttpListener;
import com.garnoro.android.common.http.HttpRequest;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.controller.notification.BaseNotificationHandler;
import com.solneren.android.prometheus.controller.notification.CloseLoading;
import com.solneren.android.prometheus.controller.notification.ShowAlert;
import com.solneren.android.prometheus.controller.notification.ShowLoading;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;
import com.solneren.android.prometheus.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdate extends BaseController {

	/**
	 * Sends the confirm dialog through the notification system and passes the user's answer back
	 * to the worker.
	 */
	private NotificationHandler noteHandler;
	private HttpListener httpListener;

	/**
	 * Holds one of the S_ constants; every HttpListenerImpl callback switches on it.
	 */
	private int step;
	private Context context;
	private Worker worker;
	/**
	 * Set by toLoad as soon as any file download starts; shutdown reads it and then resets it.
	 */
	private boolean downLoadResouce;// 是否下载过资源包,true下载过重新启动页面
	private String resourceVer;
	/**
	 * Raw file-list bytes, either the remote list or the local one, written out as "filelist" only
	 * after every queued download has been handled.
	 */
	private byte[] filelist;
	private LinkedList<String> loadList;
	/**
	 * The queue size at the start of the batch; toLoad compares it with the remaining size to
	 * report progress.
	 */
	private int total;
	private File apkFile;

	@Override
	public void dispose() {
	}

	/**
	 * Must be called before anything else; the handler is registered before the worker starts, so
	 * the confirm notification has a receiver.
	 */
	public void startup(Context context) {
		this.context = context;
		noteHandler = new NotificationHandler();
		httpListener = new HttpListenerImpl();
		worker = new Worker();

		step = S_STARTUP;
		AppContext.getControllerManager().notification()
				.registerHandler(noteHandler);
		worker.start();
	}

	/**
	 * Runs on the worker thread and acts only on S_STARTUP and S_OVER.
	 */
	private void toContinue() {
		switch (step) {
		case S_OVER:
			shutdown();
			break;
		case S_STARTUP:
			// Step moves to S_CHANGELOG before the request so that onSuccess parses the response
			// as the changelog.
			step = S_CHANGELOG;
			HttpRequest request = HttpRequest
					.get(Config.resourceUpdate(), httpListener);
			AppContext.getHttpService().executeNow(request);
			break;
		}
	}

	private void shutdown() {
		AppContext.getControllerManager().notification()
				.unregisterHandler(noteHandler);

		loadList = null;
		filelist = null;
		apkFile = null;
		worker = null;
		noteHandler = null;
		httpListener = null;
		CloseLoading.execute();

		this.destroy();

		// Only a run that downloaded resources asks for the stage to be recreated, so that the new
		// files get loaded.
		if (context != null && downLoadResouce) {
			AppLog.v(VALUE, "更新完毕，刷新界面");
			downLoadResouce = false;
			Bundle data = new Bundle();
			data.putString("note", "RecreateStage");
			AppContext.getControllerManager().notification()
					.sendNotification(0, data);
		}
		context = null;
	}

	/**
	 * 解析版本信息
	 */
	private void parseChagnelog(String data) throws JSONException {

		// Expects an "application" object with version, url and an optional desc, and a "resource"
		// object with version and url; a missing key throws JSONException, which onSuccess turns
		// into S_OVER and shutdown.
		JSONObject json = new JSONObject(data);
		JSONObject appObject = json.getJSONObject("application");
		String appVer = appObject.getString("version");
		String appUrl = appObject.getString("url");
		String appDesc = "";
		if (appObject.has("desc")) {
			appDesc = appObject.getString("desc");
		}

		String localAppVer = AppContext.getVersionName(AppContext.getContext());
		// 检查应用程序更新
		if (isNewer(localAppVer, appVer)) {
			// Step is set before the dialog so that the APK response is streamed by isHandleSelf
			// and then installed by onSuccess.
			step = S_LEVELUP;
			StringBuilder sb = new StringBuilder();
			sb.append("当前版本  V").append(localAppVer);
			sb.append("\n最新版本  V").append(appVer);
			if (appDesc.length() > 0) {
				sb.append("\n\n").append(appDesc);
			}
			sb.append("\n\n是否升级?");

			Bundle data1 = new Bundle();
			data1.putString("tip", sb.toString());
			// dispatch posts the notification, NotificationHandler.execute shows the confirm box,
			// and onClosed calls worker.wakeup with the answer.
			noteHandler.dispatch(data1);

			// Blocks the calling thread on the worker's monitor until wakeup; levelup is false
			// unless the user pressed yes.
			worker.waitForConfirm();

			if (worker.levelup) {
				if (toDownloadApk(appUrl, appVer) == false) {
					shutdown();
				}
			} else {
				shutdown();
			}
		} else {
			// The resource check is reached only when no newer app version exists.
			JSONObject resObject = json.getJSONObject("resource");
			String resourceVer = resObject.getString("version");
			String resourceUrl = resObject.getString("url");
			String localResourceVer = ResourceUtils.getInstance(context)
					.getResourceVersion();
			// isNewer compares the local resource version with the remote one; with local "3.2"
			// and remote "3.10", the second segment 10 > 2 starts the file-list download.
			if (isNewer(localResourceVer, resourceVer)) {
				step = S_RESOURCE;
				this.resourceVer = resourceVer;
				ShowLoading.execute("正在检查更新文件...");
				HttpRequest request = HttpRequest
						.get(resourceUrl, httpListener);
				AppContext.getHttpService().executeNow(request);
			} else {
				// Even with equal versions, files named in the local list but absent on disk are
				// fetched again.
				checkUnexistFileList();
			}

			step = S_OVER;
			shutdown();
		}
	}

	/**
	 * 下载并存储升级包到sdcard
	 */
	private boolean toDownloadApk(String appUrl, String appVer) {
		// Returns false only when external storage is not mounted; the caller then shuts down.
		boolean bool = true;

		boolean sdStatus = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdStatus) {
			ShowAlert.execute("SD卡不可用，无法下载升级包！");
			bool = false;
		} else {
			String filePath = Environment.getExternalStorageDirectory()
					+ "/Prometheus/";
			// The directory is created first, then apkFile is repointed to prometheus.apk inside
			// it, and any old copy is deleted so isHandleSelf writes a fresh file.
			apkFile = new File(filePath);
			if (apkFile.exists() == false) {
				apkFile.mkdir();
			}
			filePath += "prometheus.apk";

			apkFile = new File(filePath);
			if (apkFile.exists()) {
				apkFile.delete();
			}
			ShowLoading.execute("开始下载升级包...");
			HttpRequest request = HttpRequest.get(
					AppContext.configDownloadUrl(appUrl), httpListener);
			AppContext.getHttpService().executeNow(request);
		}

		return bool;
	}

	/**
	 * 安装应用程序，进入升级流程
	 */
	private void toInstallApk() {
		// The context must be an Activity because of the cast; that activity is finished after the
		// APK is handed to the package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * 下载相应资源包
	 */
	private void parseFilelist(String data) {
		// Both lists hold lines of the form "name,md5", and lines of five characters or fewer are
		// skipped. Example: old "a.png,111" and new "a.png,222" queue a.png because the hash
		// changed.
		ResourceUtils r = ResourceUtils.getInstance(context);
		String oldData = r.getFilelist();
		String[] lf = oldData.split("\n");

		Map<String, String> m = new HashMap<String, String>();
		for (String l : lf) {
			if (l.length() > 5) {
				l = l.trim();
				String[] fs = l.split(",");
				m.put(fs[0], fs[1]);
			}
		}

		String[] ldata = data.split("\n");
		LinkedList<String> loadList = new LinkedList<String>();
		for (String l : ldata) {
			if (l.length() > 5) {
				l = l.trim();
				String[] fs = l.split(",");
				String name = fs[0];
				// Names that are empty, start with a slash or backslash, or contain a ".." segment
				// are never queued.
				if (!isRelativeResourceName(name)) {
					continue;
				}
				String md5 = fs[1];
				String oldMd5 = m.get(name);
				// A file is queued when it is new to the list, its hash differs, or it is missing
				// on disk.
				if (oldMd5 == null || oldMd5.equals(md5) == false || ResourceUtils.isFileExist(name)==false) {
					loadList.add(name);
				}
			}
		}

		// When nothing is queued, toLoad is not called, so the stored file list and version stay
		// as they were.
		if (loadList.size() > 0) {
			this.loadList = loadList;
			// Existing copies of queued files are removed before the downloads start.
			deleteOldFile(loadList);
			total = loadList.size();
			step = S_RESOURCE_FILE;
			toLoad();
		}
	}

	/**
	 * 清除旧文件
	 */
	private void deleteOldFile(LinkedList<String> oldFileList) {
		for (int i = 0; i < oldFileList.size(); i++) {
			if(ResourceUtils.isFileExist(oldFileList.get(i))){
				ResourceUtils.deleteFile(oldFileList.get(i));
			}
		}
		
	}

	/**
	 * Uses the local list as the source, and sets filelist and resourceVer from local data so that
	 * toLoad writes back the same list and version.
	 */
	private void checkUnexistFileList(){
		ResourceUtils r = ResourceUtils.getInstance(context);
		String oldData = r.getFilelist();
		String[] lf = oldData.split("\n");
		LinkedList<String> loadList = new LinkedList<String>();
		for (String l : lf) {
			if (l.length() > 5) {
				l = l.trim();
				String[] fs = l.split(",");
				String name = fs[0];
				if (!isRelativeResourceName(name)) {
					continue;
				}
				if(ResourceUtils.isFileExist(name) ==false){
					loadList.add(name) ;
				}
			}
		}
		
		if (loadList.size() > 0) {
			this.loadList = loadList;
			filelist = TypeUtil.stringToBytes(oldData);
			resourceVer = r.getResourceVersion();
			total = loadList.size();
			step = S_RESOURCE_FILE;
			toLoad();
		}
	}
	
	/**
	 * Splits on either slash. Examples: "img/a.png" gives true, while "/x", "\\x", "a/../b" and ""
	 * give false.
	 */
	private static boolean isRelativeResourceName(String name) {
		if (name.length() == 0 || name.startsWith("/") || name.startsWith("\\")) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The loop ends only because each response calls onLoad, which removes the last entry. Files
	 * are taken from the tail, and onLoad removes from the same tail.
	 */
	private void toLoad() {
		while (loadList.size() > 0) {
			downLoadResouce = true;
			String uri = loadList.getLast();
			String url = Config.remoteHttp() + "web/" + uri;
			// 下载
			int down = total - loadList.size();
			String tip = "正在下载资源..." + down + "/" + total;
			// Example: with total 4 and 3 entries left, down is 1, the tip reads "1/4" and
			// progress is 0.25.
			double progress = (1.0 * down) / (1.0 * total);
			ShowLoading.execute(tip, progress);
			HttpRequest request = HttpRequest.get(url, httpListener);
			AppContext.getHttpService().executeNow(request);
		}
		// 写入文件列表及版本信息
		ResourceUtils.getInstance(context).writeResourceFile(
				"filelist", filelist);
		ResourceUtils.getInstance(context).writeResourceFile(
				"version", resourceVer.getBytes());
	}

	/**
	 * On failure, onFailed passes null data, and the entry is still removed, so toLoad's loop
	 * keeps advancing.
	 */
	private void onLoad(byte[] data) {
		String uri = loadList.removeLast();
		ResourceUtils.getInstance(context).writeResourceFile(uri, data);
	}

	/**
	 * 通过本地版本名与线上版本名比较。判断是否为新版本。
	 * 
	 * @param oldVername
	 *            本地版本名
	 * @param newVername
	 *            线上版本名
	 * @return newVername > oldVername
	 */
	private boolean isNewer(String oldVername, String newVername) {

		// 逐段按数字比较, 缺少的段按 0 计: 1.0.10 新于 1.0.9
		String[] newParts = newVername.split("\\.");
		// An empty or missing segment on the new side counts as 0, and a missing old segment also
		// counts as 0. So "2.1" against "2.1.0" is false, and a non-numeric segment throws
		// NumberFormatException.
		String[] oldParts = oldVername.split("\\.");
		for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
			int newVersion = i < newParts.length && newParts[i].length() > 0 ? Integer.parseInt(newParts[i]) : 0;
			int oldVersion = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
			if (newVersion != oldVersion) {
				return newVersion > oldVersion;
			}
		}
		return false;
	}

	// ======================================================================

	private class HttpListenerImpl implements HttpListener {
		@Override
		public void onStartLoading() {
		}

		@Override
		public void onSuccess(HttpRequest request) {
			switch (step) {
			case S_CHANGELOG:
				try {
					parseChagnelog(request.getResponseString());
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure ends the whole update flow.
					step = S_OVER;
					shutdown();
				}
				break;
			case S_LEVELUP:
				ShowLoading.execute("升级包下载完毕，马上开始升级...");
				// By this point isHandleSelf has already written the APK to apkFile.
				toInstallApk();
				break;
			case S_RESOURCE:
				try {
					// The bytes are kept so the same list can be saved after the downloads, and
					// the string form is parsed into the queue.
					filelist = request.getResponseBytes();
					String data = request.getResponseString();
					parseFilelist(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case S_RESOURCE_FILE:
				onLoad(request.getResponseBytes());
				break;
			}
		}

		@Override
		public void onFailed(HttpRequest request) {
			switch (step) {
			case S_CHANGELOG:
				shutdown();
				break;
			case S_LEVELUP:
				ShowLoading.execute("升级包下载失败，请在网络状态良好的情况下进行升级。");
				shutdown();
				break;
			case S_RESOURCE_FILE:
				// A failed file still goes through onLoad so the queue shrinks.
				onLoad(null);
				break;
			}
		}

		/**
		 * 设置下载进度
		 */
		@Override
		public boolean isHandleSelf(InputStream is, long contentLength) {
			// Returns true only in S_LEVELUP, where the body is streamed into apkFile with
			// progress updates; in every other step the body is left to the request.
			boolean bool = false;

			if (step == S_LEVELUP) {

				bool = true;

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(apkFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					double count = 0.0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						// Example: 512 of 1024 bytes gives a progress of 0.5 and a tip of "50%".
						double progress = (count / (double) contentLength);
						int percent = (int) (100 * progress);
						String loadingTip = "正在下载升级包..." + percent + "%";
						ShowLoading.execute(loadingTip, progress);
					}
					fos.flush();
					fos.close();
					fos = null;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (fos != null)
							fos.close();
					} catch (Exception e1) {
					}
					CloseLoading.execute();
					// Rounds the size up to whole megabytes: 5,000,000 bytes is about 4.77 and
					// becomes 5.
					int filesize = (int) Math.ceil((1.0 * contentLength / 1048576D));
					ShowAlert.execute("SD卡空间不足，请确保具有" + filesize + "M可用空间。");
				}
			}

			return bool;
		}
	}

	/**
	 * 线程
	 */
	private class Worker extends Thread {

		/**
		 * Written by wakeup and read in parseChagnelog after waitForConfirm returns.
		 */
		private boolean levelup;

		@Override
		public void run() {
			// The thread makes one toContinue call; all later steps run from the HTTP callbacks.
			toContinue();
		}

		/**
		 * An interrupt ends the wait silently, leaving levelup unchanged.
		 */
		public synchronized void waitForConfirm() {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		public synchronized void wakeup(boolean levelup) {
			this.levelup = levelup;
			notifyAll();
		}
	}

	/**
	 * 通知接收器
	 */
	private class NotificationHandler extends BaseNotificationHandler implements
			MessageBoxListener {

		public NotificationHandler() {
			super(VALUE);
		}

		/**
		 * Tags the bundle with VALUE, the same name passed to the super constructor, before
		 * sending it.
		 */
		public void dispatch(Bundle data) {
			data.putString("note", VALUE);
			AppContext.getControllerManager().notification()
					.sendNotification(0, data);
		}

		@Override
		public void execute(Bundle data) {
			String tip = data.getString("tip");
			AppContext.getViewManager().confirm("更新提示", tip, "是", "否", this);
		}

		@Override
		public void onClosed(int result) {
			// Only a YES result lets the APK download go ahead; any other close result shuts the
			// update down.
			worker.wakeup(result == YES);
		}
	}

	/** 开始更新 */
	private static final int S_STARTUP = 0;
	/** 下载更新信息处理 */
	private static final int S_CHANGELOG = 1;
	/** 下载升级包处理 */
	private static final int S_LEVELUP = 2;
	/** 下载资源文件列表处理 */
	private static final int S_RESOURCE = 3;
	/** 单个资源文件下载处理 */
	private static final int S_RESOURCE_FILE = 4;
	/** 结束升级流程 */
	private static final int S_OVER = -1;

	/**
	 * Serves as both the notification key and the log tag.
	 */
	private static final String VALUE = "AutoUpdate";
}
