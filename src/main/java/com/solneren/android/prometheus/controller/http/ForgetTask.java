/*
 * Resets a forgotten password through account/resetPassword. doPrepared sends the verification
 * code, the MD5 digest of the new password and the mobile number. doHandleSuccess forwards status
 * and respDesc in a Bundle. doUpdateUI calls the login controller's onForget on status 0 and
 * alerts respDesc otherwise.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetTask extends BaseHttpTask {

	private static final String URL = "account/resetPassword";
	
	//验证码
	private String validateCode;
	
	//密码
	private String password;
	
	//手机号码
	private String mobile;
	
	public ForgetTask(String validateCode, String password, String mobile) {
		super();
		this.validateCode = validateCode;
		this.password = password;
		this.mobile = mobile;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("validateCode", validateCode);
		// Only the password is hashed; validateCode and mobile go out as given.
		addParam("password", CodeUtil.MD5(password));
		addParam("mobile", mobile);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {

		int status = response.getInt("status");
		String respDesc = response.getString("respDesc");

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putString("respDesc", respDesc);
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		
		// Any non-zero status counts as failure and shows the server's own text.
		if (resp.getInt("status") == 0) {
			AppContext.getControllerManager().login().onForget();
		} else {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
		}
	}
	
}
