package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;

public class ReCreateStage extends BaseNotificationHandler {

	public static final String KEY = "RecreateStage";

	/**
	 * KEY is public and also serves as the log tag, so the registered name and log output stay in
	 * step.
	 */
	public ReCreateStage() {
		super(KEY);
	}

	@Override
	public void execute(Bundle data) {
		AppLog.v(KEY, "重启Stage");
		// The bundle is ignored; every "RecreateStage" notification restarts the stage.
		AppContext.restartStage();
	}

}
