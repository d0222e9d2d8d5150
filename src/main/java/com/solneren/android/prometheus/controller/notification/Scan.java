package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class Scan extends BaseNotificationHandler {

	/**
	 * Opens the scan view for the "scan" notification; the bundle is ignored.
	 */
	public Scan() {
		super("scan");
	}

	@Override
	public void execute(Bundle data) {
		AppContext.getViewManager().scan().show();
	}

}
