/*
 * Removes a bound bank card by its id, authorised by the MD5 digest of the trade password. On
 * status 0 the raw response is only logged, and nothing in UserData changes here. Status and
 * respDesc pass through dispatchHttp, and doUpdateUI reports them through the pay controller's
 * buyResp, the same callback PayProductTask uses.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindBankCardTask extends BaseHttpTask {
	
	private static final String URL = "account/delBank";
	
	private String id;
	private String password;

	public UnbindBankCardTask(String id, String password) {
		super();
		this.id = id;
		this.password = password;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("id", id);
		addParam("password", CodeUtil.MD5(password));
	}

	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		
		if (status == 0) {
			AppLog.v("", json.toString());
		}
		
		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");
		String respDesc = data.getString("respDesc");
		AppContext.getControllerManager().pay().buyResp(status, respDesc);
	}
}
