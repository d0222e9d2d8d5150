/*
 * Closes the loading indicator. The static execute lets any caller trigger this through the
 * notification controller instead of calling the view directly.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class CloseLoading extends BaseNotificationHandler{

	public CloseLoading(){
		super("closeLoading");
	}
	
	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().closeLoading();
	}

	public static void execute() {
		Bundle bundle = new Bundle();
		// note equals BaseNotificationHandler.KEY and closeLoading matches the constructor key, so
		// this bundle routes to the instance execute.
		bundle.putString("note", "closeLoading");
		AppContext.getControllerManager().notification()
				.sendNotification(0, bundle);
	}
}
