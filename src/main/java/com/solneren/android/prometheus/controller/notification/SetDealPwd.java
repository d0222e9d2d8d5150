package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class SetDealPwd extends BaseNotificationHandler {

	/**
	 * Opens the deal password view for "setting_deal"; the bundle is ignored.
	 */
	public SetDealPwd() {
		super("setting_deal");
	}

	@Override
	public void execute(Bundle data) {
		AppContext.getViewManager().setDealPwd().show();
	}

}
