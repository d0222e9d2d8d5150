/*
 * Handles the user being kicked. The static execute records the kick and posts a kick note, which
 * the instance execute turns into onKick on the login controller.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

/**
 * 用户被踢下线通知
 * 
 */
public class OfflineByKick extends BaseNotificationHandler {

	public OfflineByKick() {
		super("kick");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getControllerManager().login().onKick();
	}

	public static void execute() {
		// 应用停止时通知会被丢弃, 留待恢复时处理
		if (!AppContext.isRunning()) {
			AppContext.setIsKicked(true);
		}
		// The note is sent in every case, including when the flag was just set.
		Bundle bundle = new Bundle();
		bundle.putString("note", "kick");
		AppContext.getControllerManager().notification()
				.sendNotification(0, bundle);
	}
}
