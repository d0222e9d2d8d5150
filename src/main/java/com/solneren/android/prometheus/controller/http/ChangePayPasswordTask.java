/*
 * Changes the pay password. doPrepared runs the old and new password through CodeUtil.MD5 and
 * sends both to account/updateExPassword. doHandleSuccess copies status and respDesc into a Bundle
 * for dispatchHttp. doUpdateUI reads those keys back: status 0 calls the login controller's
 * onChangePayPassword, and any other status alerts respDesc.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPasswordTask extends BaseHttpTask {

	private static final String URL = "account/updateExPassword";
	
	//原始密码
	private String oldpwd;
	
	//新密码
	private String newpwd;
	
	public ChangePayPasswordTask(String oldpwd, String newpwd) {
		super();
		this.oldpwd = oldpwd;
		this.newpwd = newpwd;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		// Only the digests go into the request; the plain values stay in the fields.
		addParam("old", CodeUtil.MD5(oldpwd));
		addParam("new", CodeUtil.MD5(newpwd));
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
			AppContext.getControllerManager().login().onChangePayPassword();
		} else {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
		}
	}

}
