/*
 * Uploads a crash log string as the LOG parameter and logs the returned status and respDesc.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCrashLogTask extends BaseHttpTask {
	
	private static final String URL = "upload/log";
	
	private String log;

	public UploadCrashLogTask(String log) {
		super();
		this.log = log;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("LOG", log);
	}

	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		// doUpdateUI is empty, so this dispatch has no visible effect; the log line after it still
		// runs once the bundle is handed over.
		dispatchHttp(data);
		
		AppLog.v("HTTP", "status:" + status + ", respDesc:" + respDesc);
	}

	@Override
	protected void doUpdateUI(Bundle data) { }
}
