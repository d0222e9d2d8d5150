/*
 * Opens the password change view with true, whereas ModifyDealPwd passes false to the same view.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ModifyLoginPwd extends BaseNotificationHandler {

	public ModifyLoginPwd() {
		super("modify_login");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().changeLoginPsw().show(true);
	}
}
