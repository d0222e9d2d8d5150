package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONObject;

public class SwitchPage extends BaseNotificationHandler {

	public SwitchPage() {
		super("switch");
	}

	@Override
	public void execute(Bundle data) {
		try {
			String json = data.getString("json");
			String page = new JSONObject(json).getString("page");
			if (page.equals("home")) {
				toSwitch(0);
			} else if (page.equals("window")) {
				toSwitch(2);
			} else if (page.equals("account")) {
				toSwitch(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toSwitch(int index) {
		// The view is only selected when the controller accepts the index.
		if (AppContext.getControllerManager().onSelect(index)) {
			AppContext.getViewManager().select(index);
		}
	}

}
