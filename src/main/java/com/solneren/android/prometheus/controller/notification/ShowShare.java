package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowShare extends BaseNotificationHandler {

	public static final String KEY = "invest_share";

	public ShowShare() {
		super(KEY);
	}

	@Override
	public void execute(Bundle data) {
		// The share button is switched on before parsing, so it stays on even if the payload fails
		// to parse.
		AppContext.getViewManager().showShare(true);
		String json = data.getString("json");
		try {
			JSONObject jsonObj = new JSONObject(json);
			String name = jsonObj.getString("name");
			String year = jsonObj.getString("year");
			String days = jsonObj.getString("days");
			// All four fields must be present; one missing key skips setContent entirely.
			String requestPeople = jsonObj.getString("PHadRequest");
			AppContext.getViewManager().shareView().setContent(name, year, days, requestPeople);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
