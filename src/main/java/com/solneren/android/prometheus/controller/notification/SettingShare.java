package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class SettingShare extends BaseNotificationHandler {

	public SettingShare() {
		super("setting_share");
	}

	@Override
	public void execute(Bundle data) {
		// The share text is fixed here rather than taken from the bundle.
		AppContext.getViewManager().shareView().show("生财有鹿，指引我们的财富成长计划，一起来成为理财达人吧！");
	}

}
