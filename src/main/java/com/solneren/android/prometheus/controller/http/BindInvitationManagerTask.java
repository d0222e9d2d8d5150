/*
 * Sends an id to the setMgrById endpoint. It then reports success to the login controller, or
 * shows the server's message on failure.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInvitationManagerTask extends BaseHttpTask {

	private static final String URL = "account/setMgrById";

	private String id;

	public BindInvitationManagerTask(String id) {
		this.id = id;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("id", id);
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");

		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);

		// No local data changes here; the bundle carries only the status and description to
		// doUpdateUI.
		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");

		if (status == 0) {
			AppContext.getControllerManager().login().onBindInvitationManager();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}

}
