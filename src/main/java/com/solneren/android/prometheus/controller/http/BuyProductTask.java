/*
 * Places a purchase with version, bank, product id, amount and size, all sent as strings. The
 * status, description and any returned apply id go to the apply-buy controller.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyProductTask extends BaseHttpTask {

	private static final String URL = "credit/buyProduct";

	private String version;
	private String bank;
	private String productId;
	private String amount;
	private String size;

	public BuyProductTask(String version, String bank, String productId, String amount, String size) {
		this.version = version;
		this.bank = bank;
		this.productId = productId;
		this.amount = amount;
		this.size = size;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("version", version);
		addParam("bank", bank);
		addParam("productId", productId);
		addParam("amount", amount);
		addParam("size", size);
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);
		
		if (status == 0) {
			// The id is optional. When it is absent or JSON null, applyId is left out of the
			// bundle and getString returns null in doUpdateUI.
			if(!result.isNull("id")) {
				data.putString("applyId", result.getString("id"));
			}
			UserData user = AppContext.getDataManager().user();
			// Only a successful order records the chosen bank as the user's last card and saves
			// it.
			user.setLastBankCard(bank);
			AppContext.getDataManager().save(user);
		}

		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		// This is called for every status, so the controller receives failures and a possibly null
		// applyId.
		AppContext.getControllerManager().applyBuy()
				.applyResp(data.getInt("status"), data.getString("respDesc"), data.getString("applyId"));
	}

}
