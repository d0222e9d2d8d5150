/*
 * Sends a real name and ID card number with the user's mobile. On success it saves both on the
 * user record and notifies the login controller; otherwise it alerts the server's message.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardTask extends BaseHttpTask {

	private static final String URL = "account/idCardBind";

	private String name;
	private String idCardCode;

	public BindIdCardTask(String name, String idCardCode) {
		this.name = name;
		this.idCardCode = idCardCode;
	}

	@Override
	protected void doPrepared() {
		UserData user = AppContext.getDataManager().user();
		setAPI(URL);
		addParam("name", name);
		addParam("idCardCode", idCardCode);
		// The username is sent as the mobile number.
		addParam("mobile", user.getUsername());
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);
		
		// The user record is updated and saved before dispatchHttp, so onBindIdCard already sees
		// the stored name and number.
		if (status == 0) {
			UserData user = AppContext.getDataManager().user();
			user.setIdName(name);
			user.setIdCard(idCardCode);
			AppContext.getDataManager().save(user);
		}

		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");

		if (status == 0) {
			AppContext.getControllerManager().login().onBindIdCard();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}

}
