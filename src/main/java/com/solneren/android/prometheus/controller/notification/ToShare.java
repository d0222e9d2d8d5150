package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.view.share.ShareView;

import org.json.JSONObject;

public class ToShare extends BaseNotificationHandler {

	public ToShare() {
		super("toShare");
	}

	@Override
	public void execute(Bundle data) {
		String json = data.getString("json");
		try {
			JSONObject jsonObj = new JSONObject(json);

			int type = jsonObj.getInt("type");
			String title = jsonObj.getString("title");
			String content = jsonObj.getString("content");
			String url = jsonObj.getString("url");
			String icon = jsonObj.getString("icon");
			ShareView.toShare(type, title, content, url, icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
