/*
 * Pops the current page to the right, passing along the bundle's json string, which is null when
 * the sender gave none.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ClosePage extends BaseNotificationHandler{

	public ClosePage(){
		super("close");
	}
	
	@Override
	public void execute(Bundle bundle) {
		String json = bundle.getString("json");
		AppContext.getViewManager().popToRight(json);
	}
}
