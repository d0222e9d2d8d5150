/*
 * Pays for a product using its application id, the product name and the MD5 digest of the trade
 * password. The response status and respDesc are copied into a bundle and passed unchanged through
 * dispatchHttp. doUpdateUI forwards both to the pay controller's buyResp, which receives failures
 * as well as success, so no alert is raised here.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProductTask extends BaseHttpTask {
	
	private static final String URL = "credit/payProduct";
	
	private String id;           // 申请号
	private String password;     // 交易密码
	private String product;      // 产品名称
	
	public PayProductTask(String id, String password, String product) {
		super();
		this.id = id;
		this.password = password;
		this.product = product;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("id", id);
		addParam("password", CodeUtil.MD5(password));
		addParam("product", product);
	}
	
	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		
		dispatchHttp(data);
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");
		String respDesc = data.getString("respDesc");
		AppContext.getControllerManager().pay().buyResp(status, respDesc);
	}
}
