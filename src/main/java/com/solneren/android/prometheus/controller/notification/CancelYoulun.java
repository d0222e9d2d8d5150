/*
 * Shows the return-ticket popup and hands it the raw json string from the bundle, which is null if
 * the sender left it out.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class CancelYoulun extends BaseNotificationHandler{

	public static final String KEY = "cancel_youlun";
	
	public CancelYoulun() {
		super(KEY);
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().returnTicketPop().show(bundle.getString("json"));
	}
}
