/*
 * Looks up an account manager by phone number as an invitation check. On status 0 the manager's id
 * and name are copied into the bundle and, after dispatchHttp, handed to onVerifyInvitationCode.
 * Any other status shows respDesc as an alert.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInvitationCodeTask extends BaseHttpTask {

	private static final String URL = "account/getMgrByPhone";
	
	private String phone;

	public VerifyInvitationCodeTask(String phone) {
		super();
		this.phone = phone;
	}
	
	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("phone", phone);
	}

	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		
		if (status == 0) {
			// These keys exist only on success, and doUpdateUI reads them only in that branch.
			data.putString("id", json.getString("id"));
			data.putString("name", json.getString("name"));
		}
		
		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		if (data.getInt("status") == 0) {
			AppContext.getControllerManager().login().onVerifyInvitationCode(data.getString("id"), data.getString("name"));
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}
}
