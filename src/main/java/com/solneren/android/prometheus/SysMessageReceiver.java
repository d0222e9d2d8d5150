/*
 * Handles system broadcasts. Every intent first starts TcpBackService. On a connectivity change,
 * TcpService is then started or stopped, but only while AppContext is running, and chat is
 * reconnected for a user who is already online.
 */
package com.solneren.android.prometheus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solneren.android.prometheus.service.TcpBackService;
import com.solneren.android.prometheus.service.TcpService;

public class SysMessageReceiver extends BroadcastReceiver
{
	private final static String BOOT = "android.intent.action.BOOT_COMPLETED";
	private final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 启动后台服务
		TcpBackService.startup(context);

		// 接收到网络状态切换事件
		if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
			if (isNetworkConnected(context)) {
				// 网络状态OK
				AppLog.i("sys", "network is ok, start tcp controller");
				TcpBackService.startup(context);
				// 判断是否引动就绪
				if (AppContext.isRunning()) {
					TcpService.getInstance().startup();
					// 如果是已上线用户，就建立连接
					if (AppContext.getDataManager().user().isOnline()) {
						AppLog.i("sys", "network is ok, restore user's connection");
						TcpService.getInstance().connectChat();
					}
				}
			}
			else {
				// 网络断开
				AppLog.i("sys", "network is out, shutdown tcp controller");
				// 判断是否引动就绪
				if (AppContext.isRunning()) {
					TcpService.getInstance().shutdown();
				}
			}
		}
	}

	// 判断当前网络是否可用
	public static boolean isNetworkConnected(Context context)
	{
		// Returns true whenever getActiveNetworkInfo returns non-null, without checking the state
		// of that network; a missing ConnectivityManager gives false.
		ConnectivityManager mConnMgr = null;
		NetworkInfo mNetworkInfo = null;
		boolean netSataus = false;
		mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnMgr != null) {
			mNetworkInfo = mConnMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				netSataus = true;
			}
		}
		return netSataus;
	}

}
