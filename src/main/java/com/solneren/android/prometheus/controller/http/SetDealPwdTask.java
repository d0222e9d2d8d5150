/*
 * Sets the trade password from the MD5 digest of the new password and a verification code. On
 * status 0 it marks the user as having a trade password and saves it. Status and respDesc then
 * pass through dispatchHttp to doUpdateUI, which calls onSetDealPwd or shows an alert.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDealPwdTask extends BaseHttpTask {
	
	private static final String URL = "account/setExPassword";
	
	private String password;
	private String code;
	
	public SetDealPwdTask(String password, String code) {
		super();
		this.password = password;
		this.code = code;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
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
			UserData user = AppContext.getDataManager().user();
			user.setHasExPassword(true);
			AppContext.getDataManager().save(user);
		}
		
		dispatchHttp(data);
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		if (data.getInt("status") == 0) {
			AppContext.getControllerManager().login().onSetDealPwd();
		} else {
			// 特殊处理提示语
			if (data.getString("respDesc").equals("手机号码输入错误")) {
				AppContext.getViewManager().alert("验证码输入错误");
			} else {
				AppContext.getViewManager().alert(data.getString("respDesc"));
			}
		}
	}
}
