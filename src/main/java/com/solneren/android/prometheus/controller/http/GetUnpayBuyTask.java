/*
 * Asks credit/getUnpayBuy whether the given crmcode has an unpaid purchase. The result goes to the
 * prepareApply controller's getUnpayBuyResp for every status.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUnpayBuyTask extends BaseHttpTask {
	
	private static final String TAG = "GetUnpayBuyTask";
	
	private static final String URL = "credit/getUnpayBuy";
	
	private String crmCode;
	
	public GetUnpayBuyTask(String crmCode) {
		this.crmCode = crmCode;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("crmcode", crmCode);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		int status = response.getInt("status");

		Bundle bundle = new Bundle();

		// The purchase fields are read only on status 0; each getter throws JSONException if its
		// key is missing.
		if (status == 0) {
			bundle.putString("product_id", response.getString("product"));
			bundle.putString("apply_id", response.getString("id"));
			bundle.putString("amount", response.getString("amount"));
			bundle.putLong("bank", response.getLong("bank"));
		}
		bundle.putInt("status", status);
		bundle.putString("respDesc", response.getString("respDesc"));
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		AppLog.v(TAG, "获取到未支付的申购结果:" + resp.getInt("status")
				+ "respDesc:" + resp.getString("respDesc"));
		// On a non-zero status, apply_id and amount are absent and read as null, and bank reads as
		// 0, so the controller receives the string 0.
		AppContext.getControllerManager().prepareApply().getUnpayBuyResp(
				resp.getInt("status"), 
				resp.getString("respDesc"), 
				resp.getString("apply_id"), 
				resp.getString("amount"), 
				Long.toString(resp.getLong("bank")));
	}

}
