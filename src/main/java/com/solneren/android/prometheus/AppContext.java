/*
 * Holds the process-wide state in static fields: the Stage, the current Activity, the running and
 * kicked flags, the three managers and the HTTP service. initialize must run first, because every
 * other method reads these fields. open and close follow the Stage into and out of the foreground,
 * and shutdown stops the managers. The managers are created once and initialised again on each
 * later initialize call; the one-time start work runs only on the first call: loading user and
 * settings, auto login, the update check and the crash log upload.
 */
package com.solneren.android.prometheus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.widget.ImageView;

import com.garnoro.android.common.http.HttpListener;
import com.garnoro.android.common.http.HttpRequest;
import com.garnoro.android.common.http.HttpService;
import com.solneren.android.prometheus.crash.CrashHandler;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.service.TcpBackService;
import com.solneren.android.prometheus.service.TcpService;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.InputStream;

/**
 * 应用上下文: 持有 Stage、三个管理者与通信服务
 */
public final class AppContext {

	private static Stage stage;
	private static Activity curActivity;
	private static boolean running;
	private static boolean kicked;

	private static ViewManager viewManager;
	private static DataManager dataManager;
	private static ControllerManager controllerManager;
	private static HttpService httpService;

	// ///////////////////////////////////////////////
	// 生命周期
	// ///////////////////////////////////////////////
	public static void initialize(Stage s) {
		stage = s;
		Config.initialize(s);
		// viewManager serves as the first-call marker; the three managers are always created
		// together, so checking one is enough.
		boolean first = viewManager == null;
		if (first) {
			viewManager = new ViewManager();
			dataManager = new DataManager();
			controllerManager = new ControllerManager();
		}
		// init runs on every call, handing the newest Stage to managers that already exist.
		dataManager.init(s);
		controllerManager.init(s);
		viewManager.init(s);
		// The HTTP service starts only once per process, while the TCP service is initialised and
		// started on every call.
		if (httpService == null) {
			httpService = new HttpService();
			httpService.startup(s);
		}
		TcpService.initialize();
		TcpService.getInstance().startup();
		TcpBackService.startup(s);
		if (first) {
			UserData user = dataManager.user();
			// User and settings data are loaded before the view is shown and before isOnline
			// decides on auto login.
			dataManager.load(user);
			dataManager.load(dataManager.setting());
			viewManager.show();
			if (user.isOnline()) {
				controllerManager.login().toLoginAuto(user.getUsername(), user.getPassword());
			}
			controllerManager.autoUpdate().startup(s);
			// takeCrashLog deletes the file as it returns the log, so each crash log is uploaded
			// at most once.
			String crashLog = CrashHandler.takeCrashLog();
			if (crashLog != null) {
				controllerManager.uploadCrashLog().toUploadCrashLog(crashLog);
			}
		}
	}

	// 回到前台: 已登录则从后台服务取回聊天连接; 从本应用跳转的 Activity 回来时连接仍在
	public static void open() {
		running = true;
		// The flag set by startAnotherActive is cleared here, so only one return is skipped; the
		// next foreground entry reconnects chat when the user is online.
		if (stage.isGotoOtherActivity()) {
			stage.setGotoOtherActivity(false);
		} else if (dataManager.user().isOnline()) {
			TcpService.getInstance().connectChat();
		}
	}

	public static void lock() {
		viewManager.lock();
		controllerManager.lock();
	}

	public static void unlock() {
		viewManager.unlock();
		controllerManager.unlock();
	}

	// 退到后台: 聊天连接交给后台服务, 由它收消息并发通知; 跳转到拍照、相册等 Activity 时不算
	public static void close() {
		// While another Activity of this app is in front, running stays true and the chat
		// connection stays up.
		if (!stage.isGotoOtherActivity()) {
			running = false;
			TcpService.getInstance().disconnect();
		}
	}

	/**
	 * Unlike close, shutdown leaves the TCP service alone; it stops the view, controller and data
	 * managers in that order.
	 */
	public static void shutdown() {
		running = false;
		viewManager.shutdown();
		controllerManager.shutdown();
		dataManager.shutdown();
	}

	public static boolean isRunning() {
		return running;
	}

	// ///////////////////////////////////////////////
	// 管理者与服务
	// ///////////////////////////////////////////////
	public static Context getContext() {
		return stage;
	}

	public static ViewManager getViewManager() {
		return viewManager;
	}

	public static DataManager getDataManager() {
		return dataManager;
	}

	public static ControllerManager getControllerManager() {
		return controllerManager;
	}

	public static HttpService getHttpService() {
		return httpService;
	}

	public static Activity getCurActivity() {
		return curActivity;
	}

	public static void setCurActivity(Activity activity) {
		curActivity = activity;
	}

	public static boolean isKicked() {
		return kicked;
	}

	public static void setIsKicked(boolean value) {
		kicked = value;
	}

	// ///////////////////////////////////////////////
	// 设备与版本
	// ///////////////////////////////////////////////
	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	/**
	 * Any lookup failure is rethrown unchecked, so both version getters either return a value or
	 * throw.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 手机操作系统, 登录聊天服务器时上报
	public static String getDevice(Context context) {
		return "android";
	}

	// 渠道
	public static String getChannel() {
		// The channel is read through the Stage, so initialize must have run before this call.
		return stage.getString(R.string.channel0);
	}

	public static void initZhugeSDK(Context context) {
		ZhugeSDK.getInstance().init(context, context.getString(R.string.appkey0), getChannel());
	}

	// ///////////////////////////////////////////////
	// 工具
	// ///////////////////////////////////////////////
	public static void playNoteSound() {
		RingtoneManager.getRingtone(stage,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
	}

	public static void playTipMusic() {
		stage.playTipMusic();
	}

	public static void callPhone(String phone) {
		stage.callPhone(phone);
	}

	public static void goBrowser(String url) {
		stage.goBrowser(url);
	}

	/**
	 * The flag is set before the Activity starts so that close, called as the Stage leaves the
	 * foreground, keeps the chat connection.
	 */
	public static void startAnotherActive(Intent intent, Class<?> cls) {
		stage.setGotoOtherActivity(true);
		intent.setClass(stage, cls);
		stage.startActivity(intent);
	}

	public static void gotoAnotherActivity(boolean value) {
		stage.setGotoOtherActivity(value);
	}

	public static void restartStage() {
		stage.restartSelf();
	}

	// 升级包地址, 相对地址取自服务器
	public static String configDownloadUrl(String appUrl) {
		// Any value starting with "http", https included, is used as it is; any other value is
		// appended to the server base, so "a.apk" becomes http + "a.apk".
		return appUrl.startsWith("http") ? appUrl : Config.url(appUrl);
	}

	// 取图片验证码
	public static void getHttpBitmap(String mobile, final ImageView view) {
		// On failure nothing is done and the view keeps its current image.
		httpService.push(HttpRequest.get(Config.url("account/imageCode?mobile=" + mobile), new HttpListener() {
			@Override
			public void onStartLoading() {
			}

			@Override
			public void onSuccess(HttpRequest request) {
				byte[] data = request.getResponseBytes();
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The image is set through view.post so that the ImageView is touched only on the
				// UI thread; decodeByteArray gives null for data it cannot decode, and the view
				// then shows no image.
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}

			@Override
			public void onFailed(HttpRequest request) {
			}

			@Override
			public boolean isHandleSelf(InputStream is, long contentLength) {
				return false;
			}
		}));
	}
}
