/*
 * Asks the user to confirm before logging out; only the YES result of the dialog calls the login
 * controller's toLogout.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;

/**
 * 注销用户
 * 
 */
public class Logout extends BaseNotificationHandler {
	
	/**
	 * One listener per handler instance, reused for every confirm dialog it shows; any result
	 * other than YES closes without action.
	 */
	MessageBoxListener mMessageBoxListener = new MessageBoxListener() {
		
		@Override
		public void onClosed(int result) {
			switch (result) {
			case YES:
				// 确定
				AppContext.getControllerManager().login().toLogout();
				break;
			default:
				break;
			}
		}
	};

	public Logout() {
		super("logout");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext
				.getViewManager()
				.confirm("提示", "确定安全退出？", "确定", "取消", mMessageBoxListener);
	}
}
