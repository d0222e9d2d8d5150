/*
 * Changes the login password by sending the mobile number with MD5 hashes of the old and new
 * passwords. It then notifies the login controller on success or shows an alert on failure.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginPasswordTask extends BaseHttpTask {

	private static final String URL = "account/updatePassword";

	private String mobile;
	private String oldpwd;
	private String newpwd;

	public ChangeLoginPasswordTask(String mobile, String oldpwd, String newpwd) {
		this.mobile = mobile;
		this.oldpwd = oldpwd;
		this.newpwd = newpwd;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("mobile", mobile);
		// Both passwords are hashed with CodeUtil.MD5 before entering the body; the plain text is
		// never added.
		addParam("oldpwd", CodeUtil.MD5(oldpwd));
		addParam("newpwd", CodeUtil.MD5(newpwd));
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
		int status = data.getInt("status");

		if (status == 0) {
			AppContext.getControllerManager().login().onChangeLoginPassword();
		} else if(data.getString("respDesc").equals("手机号码或者密码错误")){
			AppContext.getViewManager().alert("旧密码输入错误");
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}
	
}
