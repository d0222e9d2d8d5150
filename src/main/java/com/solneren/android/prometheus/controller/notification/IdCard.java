/*
 * Opens the ID card binding view with the integer type read from the json payload. If json is
 * missing or lacks type, the exception is printed and no view opens.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONObject;

public class IdCard extends BaseNotificationHandler {

	public IdCard() {
		super("id_card");
	}

	@Override
	public void execute(Bundle bundle) {
		String json = bundle.getString("json");
		try {
			JSONObject jobject = new JSONObject(json);
			int type = jobject.getInt("type");
			AppContext.getViewManager().bindIdCard().show(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
