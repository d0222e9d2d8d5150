/*
 * Opens the view that forces a pay-password reset when forget_exPassword is handled; the bundle is
 * not read.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ForgetExPassword extends BaseNotificationHandler {

	public static final String KEY = "forget_exPassword";
	
	public ForgetExPassword() {
		super(KEY);
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().mustResetPayPwd().show();
	}
}
