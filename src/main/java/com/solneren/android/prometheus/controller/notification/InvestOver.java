/*
 * Tells the prepare-apply controller to show the sale-over state, always passing true, when
 * invest_over is handled.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class InvestOver extends BaseNotificationHandler {

	public static final String KEY = "invest_over";
	
	public InvestOver() {
		super(KEY);
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getControllerManager().prepareApply().showSaleOver(true);
	}
}
