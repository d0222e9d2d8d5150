package com.solneren.android.prometheus.controller.notification;

import android.app.Activity;
import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SquarePsw extends BaseNotificationHandler {

	private Activity stage;

	public SquarePsw() {
		super("modify_gesture");
	}

	@Override
	public void execute(Bundle data) {
		try {
			int type = new JSONObject(data.getString("json")).getInt("type");
			switch (type) {
			case 0:
				AppContext.getViewManager().squarePsw().show("set");
				break;
			case 1:
				AppContext.getViewManager().squarePsw().show("close");
				break;
			case 2:
				AppContext.getViewManager().squarePsw().show("reset");
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
