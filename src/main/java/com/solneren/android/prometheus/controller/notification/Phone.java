/*
 * Shows the call phone view for the number in the json payload's phone field. On a JSONException
 * the exception is printed and nothing is shown.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone extends BaseNotificationHandler{

	public Phone(){
		super("phone");
	}
	
	@Override
	public void execute(Bundle bundle) {
		String json = bundle.getString("json");
		JSONObject jobject;
		try {
			jobject = new JSONObject(json);
			AppContext.getViewManager().callPhone().show(jobject.getString("phone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
