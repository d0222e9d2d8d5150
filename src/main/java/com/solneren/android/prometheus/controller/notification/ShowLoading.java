package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLoading extends BaseNotificationHandler {

	private static final String VALUE = "showLoading";

	public ShowLoading() {
		super(VALUE);
	}

	@Override
	public void execute(Bundle data) {
		if (isFromJs()) {
			executeFromJs(data);
		} else {
			String tip = data.getString("tip");
			// The key is checked first because getDouble returns 0.0 for a missing key, which
			// would show 0 progress instead of none.
			if (data.containsKey("progress")) {
				double progress = data.getDouble("progress");
				AppContext.getViewManager().showLoading(tip, progress);
			} else {
				AppContext.getViewManager().showLoading(tip);
			}
		}
	}

	private void executeFromJs(Bundle data) {
		try {
			String tip = new JSONObject(data.getString("json")).getString("tip");
			AppContext.getViewManager().showLoading(tip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both static overloads send notification id 0 with "note" set to this handler's name.
	 */
	public static void execute(String tip) {
		Bundle data = createNote(tip);
		AppContext.getControllerManager().notification().sendNotification(0,
				data);;
	}

	public static void execute(String tip, double progress) {
		Bundle data = createNote(tip);
		data.putDouble("progress", progress);
		AppContext.getControllerManager().notification().sendNotification(0,
				data);
	}

	/**
	 * Builds the native bundle shape that execute reads: "note" for routing and "tip" for the
	 * text.
	 */
	private static Bundle createNote(String tip) {
		Bundle data = new Bundle();
		data.putString("note", VALUE);
		data.putString("tip", tip);
		return data;
	}

}
