/*
 * Asks the server about a mobile number and passes the answer to the login controller's
 * onValidateMobile, together with the toRegister flag given at construction.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMobileTask extends BaseHttpTask {
	
	private static final String URL = "account/validateMobile";
	
	private String mobile;
	private boolean toRegister;

	public ValidateMobileTask(String mobile, boolean toRegister) {
		super();
		this.mobile = mobile;
		this.toRegister = toRegister;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("mobile", mobile);
	}

	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		// Every non-zero status counts as already registered, so only status 0 gives false; for
		// example, status 1 gives true.
		boolean isRegistered = (data.getInt("status") != 0);
		AppContext.getControllerManager().login().onValidateMobile(toRegister, isRegistered);
	}
}
