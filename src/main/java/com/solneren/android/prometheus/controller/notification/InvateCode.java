/*
 * Opens the invitation code view for the setting_invateCode key, without reading the bundle.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class InvateCode extends BaseNotificationHandler{
	public InvateCode() {
		super("setting_invateCode");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().invitationCode().show();
	}
}
