package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request extends BaseNotificationHandler implements MessageBoxListener {

	public static final String KEY = "request";

	public Request() {
		super(KEY);
	}

	@Override
	public void execute(Bundle data) {
		UserData user = AppContext.getDataManager().user();
		String json = data.getString("json");
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A logged-in user goes straight to the offline apply view. Others get an alert plus
			// the login view.
			if (user.isOnline()) {
				int id = jsonObj.getInt("id");
				JSONArray list = jsonObj.getJSONArray("states");
				int[] states = new int[list.length()];
				for (int i = 0; i < states.length; i++) {
					// getInt throws if an entry is not numeric, which abandons the whole request.
					states[i] = list.getInt(i);
				}
				AppContext.getViewManager().offlineApply().setStates(states);;
				AppContext.getViewManager().offlineApply().setProductChoiceId(id);
				AppContext.getViewManager().offlineApply().show();
			} else {
				AppContext.getViewManager().alert("您还没有登录，请先登录", this);;
				AppContext.getViewManager().login().show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClosed(int result) {
		if (result == YES) {
			AppContext.getViewManager().login().show();
		}
	}

}
