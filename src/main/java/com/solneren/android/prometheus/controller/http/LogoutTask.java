/*
 * Sends a request with no parameters to the logout endpoint and ignores both the response body and
 * the UI step.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends BaseHttpTask {
	
	private static final String URL = "account/logout";
	
	@Override
	protected void doPrepared() {
		setAPI(URL);
	}
	
	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException { }

	@Override
	protected void doUpdateUI(Bundle data) { }
}
