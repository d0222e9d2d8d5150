/*
 * Looks up a business record by mobile number and ID card number. On status 0 it stores the
 * account manager's department, login name, mobile and name in UserData, saves it and passes the
 * result code on. Network and server errors become bundles with status -9 and -8, so doUpdateUI,
 * the one place that reacts, can show the matching error screen.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBusinessTask extends BaseHttpTask {

	private static final String URL = "credit/queryBusinessByMobileAndIdCardNo";
	
	private String mobile;   // 手机号
	private String idCardNo; // 身份证号
	
	public QueryBusinessTask(String mobile, String idCardNo) {
		super();
		this.mobile = mobile;
		this.idCardNo = idCardNo;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("mobile", mobile);
		addParam("idCardNo", idCardNo);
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
			user.setManagerDep(json.getString("managerDep"));
			user.setManagerLoginName(json.getString("managerLoginName"));
			user.setManagerMobile(json.getString("managerMobile"));
			user.setManagerName(json.getString("managerName"));
			AppContext.getDataManager().save(user);
			
			// result is read only on status 0, so bundles for other statuses carry no result key.
			data.putInt("result", json.getInt("result"));
		}
		
		dispatchHttp(data);
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");
		switch (status) {
		case -9:   // 网络错误
			AppContext.getViewManager().error().show(1);
			break;
		case -8:   // 服务器错误
			AppContext.getViewManager().error().show(2);
			break;
		case 0:
			// Of the result codes, only 4 leads to a screen; any other value, and any status not
			// listed, shows nothing.
			int result = data.getInt("result");
			if (result == 4) {         // 信息不匹配
				AppContext.getViewManager().infoNotMatch().show();
			}
			break;
		default:
		}
	}

	/* 特殊网络错误处理 */
	
	@Override
	protected void doHandleNetworkError(int status, String log) {
		Bundle data = new Bundle();
		data.putInt("status", -9);
		dispatchHttp(data);
	}
	
	@Override
	protected void doHandleServerError() {
		// Unlike the network-error path, the base server-error handling still runs before the -8
		// bundle is dispatched.
		super.doHandleServerError();
		Bundle data = new Bundle();
		data.putInt("status", -8);
		dispatchHttp(data);
	}
}
