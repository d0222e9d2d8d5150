/*
 * Runs the app as one activity. onCreate loads the stage layout, records the screen size and root
 * ViewGroup, hands itself to AppContext and registers a local receiver for "action_unread_tips".
 * The lifecycle callbacks then drive AppContext in pairs: open/close on start/stop, lock/unlock on
 * pause/resume, and shutdown on destroy. Each resume may also raise the gesture-password view
 * through ViewManager.squarePsw(). The remaining public methods are device helpers that other code
 * reaches through this activity.
 */
package com.solneren.android.prometheus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.service.TcpBroadcastReceiver;
import com.solneren.android.prometheus.view.squarePsw.SquarePswUI;
import com.solneren.android.prometheus.view.squarePsw.SquarePswView;
import com.zhuge.analysis.stat.ZhugeSDK;

public class Stage extends FragmentActivity
{
	// ////////////////////////////////////////////////////////
	// 数据
	// ////////////////////////////////////////////////////////
	private boolean isNeedOpenSquarePsw = true;// 是否需要开启手势密码
	/**
	 * Physical pixel size of the display, taken from DisplayMetrics in onCreate; both stay 0 until
	 * onCreate runs.
	 */
	private int width, height;
	private ViewGroup root;
	/**
	 * onDestroy must pass this same instance to unregisterReceiver, or the registration made in
	 * onCreate is not removed.
	 */
	private TcpBroadcastReceiver tcpReceiver;// 消息广播接收器
	/**
	 * callPhone and goBrowser set this to true; this class clears it only through
	 * setGotoOtherActivity.
	 */
	private boolean isGotoOtherActivity = false;// 是否跳转到其他Activity

	// ////////////////////////////////////////////////////////
	// 窗口基本信息
	// ////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because Android window features must be requested
		// before content is added.
		setContentView(R.layout.stage);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		AppLog.w("debug  ", "----------------------------onCreate");

		// 获取设备分辨率
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		System.out.println("dm:" + dm.toString());
		System.out.println("density = " + dm.density);
		System.out.println("densityDpi = " + dm.densityDpi);
		System.out.println("scaledDensity = " + dm.scaledDensity);
		System.out.println("xdpi = " + dm.xdpi);
		System.out.println("ydpi = " + dm.ydpi);
		System.out.println("widthPixels = " + dm.widthPixels);
		System.out.println("heightPixels = " + dm.heightPixels);

		// 存储分辨率值
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;

		// 初始化
		this.root = (ViewGroup) this.findViewById(R.id.root);
		// Gives AppContext this activity before any of the lifecycle callbacks below call into it.
		AppContext.initialize(this);

		this.tcpReceiver = new TcpBroadcastReceiver();
		// LocalBroadcastManager delivers only in-process broadcasts, so tcpReceiver gets only
		// intents with action "action_unread_tips" sent through the same manager.
		LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(tcpReceiver,
				new IntentFilter("action_unread_tips"));

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		AppLog.w("debug", "----------------------------onRestart");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AppLog.w("debug", "----------------------------onStart");
		// 打开App
		AppContext.open();
	}

	/**
	 * onResume undoes this lock with unlock, while onStart's open undoes onStop's close. A pause
	 * with no stop after it runs lock then unlock, without close and open.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		AppLog.w("debug", "----------------------------onPause");
		// 锁定App
		AppContext.lock();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppLog.w("debug", "----------------------------onResume");
		AppContext.initZhugeSDK(getApplicationContext());
		AppContext.setCurActivity(this);
		// 手势密码
		showSquarePsw();
		// Runs after showSquarePsw(), so the gesture view is already shown when the app leaves the
		// locked state set in onPause.
		AppContext.unlock();
		// 是否被踢
		if (AppContext.isKicked()) {
			AppContext.getControllerManager().login().onKick();
			// Cleared after onKick so that a later resume does not run the kick handling again.
			AppContext.setIsKicked(false);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AppLog.w("debug", "----------------------------onStop");
		// 关闭App
		AppContext.close();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
		AppLog.w("debug", "----------------------------onDestroy");
		AppContext.shutdown();
		LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(tcpReceiver);
	}

	/**
	 * For the back key, the task goes to the background when the current popup is the
	 * gesture-password view in "login" mode, but doBackView still runs afterwards. If doBackView
	 * returns true the key is consumed; otherwise it falls through to FragmentActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是否弹出框
			BaseView<?> subView = AppContext.getViewManager().getPopup().getView();
			if (subView != null) {
				if (subView instanceof SquarePswView) {
					if (AppContext.getViewManager().squarePsw().getCurrentType().equals("login")) {
						this.moveTaskToBack(true);
					}
				}
			}
			if (AppContext.getViewManager().doBackView()) {
				return true;
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// //////////////////////////////////////////////////////
	// 工具方法
	// //////////////////////////////////////////////////////
	public void closeKeyboard()
	{
		// peekDecorView returns null while the window's decor has not been created, and then
		// nothing is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 获取窗口宽度
	public int getWidth()
	{
		return this.width;
	}

	// 获取窗口高度
	public int getHeight()
	{
		return this.height;
	}

	// 获取root
	public ViewGroup getRoot()
	{
		return this.root;
	}

	/**
	 * 取得手机操作系统
	 */
	public String getDevice()
	{
		return "android";
	}

	/**
	 * 获取本机MAC地址
	 */
	public String getMacAdress(Context context)
	{
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 拨打电话
	 */
	public void callPhone(String phone)
	{
		isGotoOtherActivity = true;
		// ACTION_CALL dials straight away rather than opening the dialer; for example, phone "123"
		// becomes the URI "tel:123".
		Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// Needed because the activity is started from the application context rather than from
		// this activity; goBrowser follows the same pattern.
		phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(phoneIntent);
	}

	/**
	 * 调用浏览器
	 */
	public void goBrowser(String url)
	{
		isGotoOtherActivity = true;
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * @return
	 *         是否跳转到其他Activity
	 */
	public boolean isGotoOtherActivity()
	{
		return isGotoOtherActivity;
	}

	public void setGotoOtherActivity(boolean isGotoOtherActivity)
	{
		this.isGotoOtherActivity = isGotoOtherActivity;
	}

	/**
	 * 提醒
	 */
	public void playTipMusic()
	{
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		r.play();
		Vibrator vibratork = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 1000 milliseconds along with the default notification sound.
		vibratork.vibrate(1000);
	}

	/**
	 * 九宫格密码弹出窗口
	 */
	public void showSquarePsw()
	{
		// Example: after setIsNeedOpenSquarePsw(false), the next resume skips the view and resets
		// the flag. The resume after that shows the view again if the stored status is "1".
		String imgPswStatus = SquarePswUI.getImgPswStatus(this);
		// 密码设置为开启状态，并且需要开启手势密码时，弹出手势窗口
		if (imgPswStatus.equals("1") && isNeedOpenSquarePsw) {
			AppContext.getViewManager().squarePsw().show();
		}
		// Reset on every call, whether or not the view was shown, so the suppression applies once
		// only.
		isNeedOpenSquarePsw = true;
	}

	/**
	 * 是否需要开启手势密码
	 */
	public void setIsNeedOpenSquarePsw(boolean value)
	{
		isNeedOpenSquarePsw = value;
	}
	
	/**
	 * 重启自己
	 */
	public void restartSelf() {
		Intent intent = new Intent();
		intent.setClass(this, this.getClass());
		startActivity(intent);
		finish();
		// Ends the whole process right after the launch request, so static state such as
		// AppContext does not carry over to the new instance.
		System.exit(0);
	}
}
