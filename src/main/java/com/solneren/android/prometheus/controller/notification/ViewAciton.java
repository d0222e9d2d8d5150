package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

public class ViewAciton extends BaseNotificationHandler {

	public ViewAciton() {
		super("view");
	}

	@Override
	public void execute(Bundle data) {
		String url = data.getString("url");
		String title = data.getString("title");
		String json = data.getString("json");
		HtmlSubPageView view = AppContext.getViewManager().newHtmlSubPage();
		view.show(url, title, json);
	}

}
