/*
 * Replies to a JS request with the app version name, in the form {"version":"..."}; the plain
 * execute path does nothing.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

public class GetVersion extends BaseNotificationHandler {

	public GetVersion() {
		super("getVersion");
	}

	@Override
	public void executeJsEvent(Bundle bundle, HtmlSubPageView view) {
		String jsonString = "{\"version\":\"" + AppContext.getVersionName(AppContext.getContext()) + "\"}";
		view.callback(jsonString);
	}

	@Override
	public void execute(Bundle bundle) {
	}
}
