/*
 * Answers a JS request with the account manager's mobile and name and whether the user has bank
 * cards. execute is empty, so only the JS path does anything.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

public class GetManager extends BaseNotificationHandler {

	public GetManager() {
		super("getManager");
	}

	@Override
	public void executeJsEvent(Bundle bundle, HtmlSubPageView view) {
		UserData user = AppContext.getDataManager().user();
		StringBuilder jsonString = new StringBuilder();
		jsonString.append("{");
		jsonString.append("\"managerMobile\":\"")
				.append(user.getManagerMobile()).append("\",");
		jsonString.append("\"managerName\":\"").append(user.getManagerName())
				.append("\",");
		// hasBanks is sent as a quoted string, true when at least one card is stored; for example,
		// two cards give "true" and none gives "false".
		jsonString.append("\"hasBanks\":\"")
				.append(user.getBankCards().size() > 0 ? "true" : "false")
				.append("\"");
		jsonString.append("}");
		view.callback(jsonString.toString());
	}

	@Override
	public void execute(Bundle bundle) {
	}
}
