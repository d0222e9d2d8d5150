/*
 * Fetches branch names for a bank and city from credit/getBankBranchs. On status 0 they reach the
 * login controller's onGetBankBrankchs as a String array stored under branchs; on any other status
 * respDesc is alerted.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBankBranchsTask extends BaseHttpTask {

	private static final String URL = "credit/getBankBranchs";
	
	private String bank;
	private String city;
	
	public GetBankBranchsTask(String bank, String city) {
		super();
		this.bank = bank;
		this.city = city;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("bank", bank);
		addParam("city", city);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {

		// A JSONException here is caught and printed, so a missing status, respDesc or list ends
		// the call without dispatchHttp being reached.
		try {

			int status = response.getInt("status");
			String respDesc = response.getString("respDesc");

			Bundle bundle = new Bundle();
			bundle.putInt("status", status);
			bundle.putString("respDesc", respDesc);

			if (status == 0) {
				JSONArray list = response.getJSONArray("list");
				int N = list.length();
				// An empty list yields a zero-length array, not a missing key.
				String[] branches = new String[N];
				for(int i = 0; i < N; i++) {
					branches[i] = list.getString(i);
				}
				bundle.putSerializable("branchs", branches);
			}
			dispatchHttp(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		
		if (resp.getInt("status") == 0) {
			// The cast relies on the String[] stored under branchs, which exists only when status
			// is 0.
			AppContext.getControllerManager().login().onGetBankBrankchs((String[])resp.getSerializable("branchs"));
		} else {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
		}
	}

}
