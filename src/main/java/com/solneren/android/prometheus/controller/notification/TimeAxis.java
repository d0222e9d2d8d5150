package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class TimeAxis extends BaseNotificationHandler {

	/**
	 * Opens the time axis view for "p_timeline"; the bundle is ignored.
	 */
	public TimeAxis() {
		super("p_timeline");
	}

	@Override
	public void execute(Bundle data) {
		AppContext.getViewManager().timeAxis().show();
	}

}
