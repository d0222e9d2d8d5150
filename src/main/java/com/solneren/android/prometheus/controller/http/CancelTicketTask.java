/*
 * Asks the server to cancel a number of tickets for an id. The reply's status and description are
 * forwarded to the return-ticket controller.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTicketTask extends BaseHttpTask {
	private static final String URL = "credit/cancelTicket";

	private int id;
	private int size;

	public CancelTicketTask(int id, int size) {
		this.id = id;
		this.size = size;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		// Both ints go through addParam(String, int), so they are sent as quoted strings such as
		// "3".
		addParam("id", id);
		addParam("size", size);
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");

		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);

		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		// This is forwarded for every status, success or not.
		AppContext.getControllerManager().returnTicket()
				.getCancelTickeResp(data.getInt("status"), data.getString("respDesc"));
	}
}
