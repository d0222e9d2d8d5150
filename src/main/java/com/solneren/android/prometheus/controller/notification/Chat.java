/*
 * Opens the chat view when the p_chat key is handled, ignoring the bundle.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class Chat extends BaseNotificationHandler {
	
	public Chat() {
		super("p_chat");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().chat().show();
	}
}
