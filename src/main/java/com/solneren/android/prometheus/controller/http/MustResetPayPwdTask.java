/*
 * Resets the trade password using an ID number, a verification code and the MD5 digest of the new
 * password. On status 0 it marks the in-memory user as having a trade password. It then hands
 * status and respDesc through dispatchHttp to doUpdateUI, which calls onMustResetPayPwd or shows
 * respDesc as an alert.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MustResetPayPwdTask extends BaseHttpTask {
	
	private static final String URL = "account/resetExPassword";
	
	private String idNum;
	private String password;
	private String code;

	public MustResetPayPwdTask(String idNum, String password, String code) {
		super();
		this.idNum = idNum;
		this.password = password;
		this.code = code;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("idNum", idNum);
		addParam("password", CodeUtil.MD5(password));
		addParam("code", code);
	}

	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		
		if (status == 0) {
			// Only the in-memory flag changes here; no save call follows, unlike in
			// SetDealPwdTask.
			AppContext.getDataManager().user().setHasExPassword(true);
		}
		
		dispatchHttp(data);
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		if (data.getInt("status") == 0) {
			AppContext.getControllerManager().login().onMustResetPayPwd();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}
}
