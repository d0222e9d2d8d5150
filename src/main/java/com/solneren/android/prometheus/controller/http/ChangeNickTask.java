/*
 * Sends a new nickname to the server. On success it saves the name on the local user record and
 * tells the account controller; otherwise it alerts the server's message.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickTask extends BaseHttpTask {

	private static final String URL = "account/changeNick";

	private String name;

	public ChangeNickTask(String name) {
		this.name = name;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		// The name is sent under the key nick.
		addParam("nick", name);
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);
		
		// The local nickname changes only on status 0. It is saved before dispatchHttp, so
		// onChangeNick already sees it.
		if (status == 0) {
			UserData user = AppContext.getDataManager().user();
			user.setNickname(name);
			AppContext.getDataManager().save(user);
		}

		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");

		if (status == 0) {
			AppContext.getControllerManager().account().onChangeNick();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}

}
