/*
 * Registers an account from a validation code, mobile number, nickname and the MD5 digest of the
 * password. On status 0 it sets UserData to the new account, with the mobile as username and no ID
 * card or trade password, and saves it. It also records a registration event, tagged with the app
 * channel, in Zhuge analytics. Status and respDesc then go through dispatchHttp to doUpdateUI,
 * which calls onRegister or alerts respDesc.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends BaseHttpTask {
	
	private static final String URL = "account/appRegister";
	
	private String validateCode;
	private String mobile;
	private String nickName;
	private String password;
	
	public RegisterTask(String validateCode, String mobile, String nickName,
			String password) {
		super();
		this.validateCode = validateCode;
		this.mobile = mobile;
		this.nickName = nickName;
		this.password = password;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("validateCode", validateCode);
		addParam("mobile", mobile);
		addParam("nickName", nickName);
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
        	UserData user = AppContext.getDataManager().user();
        	user.setUsername(mobile);
        	user.setPassword(password);
        	user.setNickname(nickName);
        	user.setIdName(nickName); // 初始姓名与昵称保持一致
        	// An empty string overwrites whatever ID card the UserData instance held before.
        	user.setIdCard("");
        	user.setHasExPassword(false); // 新注册用户均视为未设置交易密码
        	AppContext.getDataManager().save(user);
            // 注册成功后，将用户注册渠道添加到诸葛IO事件的统计中
            JSONObject eventObject = new JSONObject();
            // put can throw JSONException, which this method declares. A failure here escapes
            // after the user has been saved and before dispatchHttp runs.
            eventObject.put("渠道", AppContext.getChannel());
            ZhugeSDK.getInstance().track(AppContext.getContext(), "注册成功", eventObject);
        }
		
		dispatchHttp(data);
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		if (data.getInt("status") == 0) {
			AppContext.getControllerManager().login().onRegister();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}
}
