package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONObject;

public class ShowAlert extends BaseNotificationHandler {

	private static final String VALUE = "showAlert";

	public ShowAlert() {
		super(VALUE);
	}

	@Override
	public void execute(Bundle data) {
		if (isFromJs()) {
			try {
				String json = data.getString("json");
				String tip = new JSONObject(json).getString("tip");
				AppContext.getViewManager().alert(tip);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String tip = data.getString("tip");
			AppContext.getViewManager().alert(tip);
		}
	}

	/**
	 * Native entry point. "note" carries the handler name, so the bundle comes back to this class
	 * on the native branch.
	 */
	public static void execute(String tip) {
		Bundle data = new Bundle();
		data.putString("note", VALUE);
		data.putString("tip", tip);
		AppContext.getControllerManager().notification().sendNotification(0,
				data);
	}

}
