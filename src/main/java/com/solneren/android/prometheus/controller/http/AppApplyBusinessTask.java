/*
 * Posts a product name, mobile number and city to the credit apply endpoint. The reply's status
 * and description are then handed to the offline apply view.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApplyBusinessTask extends BaseHttpTask {

	private static final String URL = "credit/appApplyBusiness";

	private String productName;
	private String phone;
	private String city;

	public AppApplyBusinessTask(String productName, String phone, String city) {
		this.productName = productName;
		this.phone = phone;
		this.city = city;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("productName", productName);
		// The phone value is sent under the key mobile.
		addParam("mobile", phone);
		addParam("city", city);
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);

		// This runs on the HTTP callback. dispatchHttp routes the bundle so that doUpdateUI runs
		// later from the notification handler.
		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");
		String desc = data.getString("respDesc");
		
		AppContext.getViewManager().offlineApply().applyResp(status, desc);
	}

}
