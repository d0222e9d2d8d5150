package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class SettingNetPoint extends BaseNotificationHandler {

	/**
	 * Opens the branch view for "setting_netPoint"; the bundle is ignored.
	 */
	public SettingNetPoint() {
		super("setting_netPoint");
	}

	@Override
	public void execute(Bundle data) {
		AppContext.getViewManager().branch().show();
	}

}
