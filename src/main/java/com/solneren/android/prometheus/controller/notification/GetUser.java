/*
 * Answers a JS request for the current user. When online, it returns a JSON object of profile and
 * status fields to the page. When offline, it may switch to login if the page asked for it.
 * execute is empty.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

import org.json.JSONObject;

public class GetUser extends BaseNotificationHandler {

	public GetUser() {
		super("getUsername");
	}

	@Override
	public void executeJsEvent(Bundle bundle, HtmlSubPageView view) {
		UserData user = AppContext.getDataManager().user();
		if (user.isOnline()) {
			StringBuilder jsonString = new StringBuilder("{");
			jsonString.append("\"username\":\"").append(user.getUsername())
					.append("\",");
			// The password field carries the CodeUtil.MD5 result of the stored password.
			jsonString.append("\"password\":\"")
					.append(CodeUtil.MD5(user.getPassword())).append("\",");
			// Only nickname and idName pass through JSONObject.quote, which adds the quotes and
			// escapes; the other values go between literal quotes as they are.
			jsonString.append("\"nickname\":").append(JSONObject.quote(user.getNickname()))
					.append(",");
			jsonString.append("\"idCard\":\"").append(user.getIdCard())
					.append("\",");
			jsonString.append("\"idName\":").append(JSONObject.quote(user.getIdName()))
					.append(",");
			// Flags and unread counts are all sent as strings; for example, 3 unread chats become
			// "chat":"3".
			jsonString.append("\"lock\":\"")
					.append(user.isLock() ? "true" : "false").append("\",");
			jsonString.append("\"exPassword\":\"")
					.append(user.isHasExPassword() ? "true" : "false")
					.append("\",");
			jsonString.append("\"chat\":\"")
					.append(user.getUnreadChatCount())
					.append("\",");
			jsonString.append("\"message\":\"")
					.append(user.getUnreadMessageCount())
					.append("\"");
			jsonString.append("}");
			view.callback(jsonString.toString());
		} else {
			// The offline branch never calls view.callback. It acts only when json holds toLogin
			// equal to the string true, and then selects index 1 on the controller manager. Any
			// parse failure is printed and ignored.
			String json = bundle.getString("json");
			try {
				JSONObject jobject = new JSONObject(json);
				if (jobject.has("toLogin")) {
					String toLogin = jobject.getString("toLogin");
					if ("true".equals(toLogin)) {
						AppContext.getControllerManager().onSelect(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void execute(Bundle bundle) {

	}
}
