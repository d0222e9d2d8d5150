/*
 * Opens the nickname change view when the editeNick key is handled; the bundle contents are not
 * read.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ChangeNick extends BaseNotificationHandler{

	public ChangeNick(){
		super("editeNick");
	}
	
	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().changeNick().show();
	}
}
