/*
 * Requests a verification code from account/getCode for a mobile number, sending the image value
 * and operation type along. The response carries only status and respDesc. On status 0 doUpdateUI
 * hands the same three request fields, still held in this task, to the login controller's
 * onGetValidateCode; otherwise it alerts respDesc.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GetValidateCodeTask extends BaseHttpTask {

	private static final String URL = "account/getCode";
	
	//验证码
	private String image;
	
	//手机号码
	private String mobile;
	
	//操作类型
	private String oprType;
	
	public GetValidateCodeTask(String image, String mobile, String oprType) {
		super();
		this.image = image;
		this.mobile = mobile;
		this.oprType = oprType;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("image", image);
		addParam("mobile", mobile);
		addParam("oprType", oprType);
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

		if (resp.getInt("status") == 0) {
			// Passes the constructor arguments on; nothing is taken from the response here.
			AppContext.getControllerManager().login().onGetValidateCode(image, mobile, oprType);
		} else {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
		}
	}

}
