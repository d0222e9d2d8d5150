/*
 * Opens the password change view with false, whereas ModifyLoginPwd opens the same view with true.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ModifyDealPwd extends BaseNotificationHandler{
	
	public ModifyDealPwd() {
		super("modify_deal");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().changeLoginPsw().show(false);
	}
}
