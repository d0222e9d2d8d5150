package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ShowLogBtn extends BaseNotificationHandler {

	public static final String KEY = "cancel_youlun_log";

	public ShowLogBtn() {
		super(KEY);
	}

	@Override
	public void execute(Bundle data) {
		// The log view receives the raw "json" string before the button is shown.
		AppContext.getViewManager().returnTicketLog().prepared(data.getString("json"));
		AppContext.getViewManager().showLogBtn(true);
	};

}
