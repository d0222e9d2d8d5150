/*
 * Posts a card's bank code, bank name, number, branch, province, city and the user's phone. On
 * success it stores the server id on the card, adds the card to the user's saved list and notifies
 * the login controller. On failure it alerts the server's message.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardTask extends BaseHttpTask {

	private static final String URL = "credit/addBank";

	private BankCardItem item;

	public BindBankCardTask(BankCardItem item) {
		this.item = item;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		UserData user = AppContext.getDataManager().user();
		SupportedBankItem source = item.getSource();
		addParam("bankCode", source.getCode());
		addParam("bankName", source.getName());
		addParam("accountNumber", item.getCardNum());
		addParam("chName", item.getBranchName());
		addParam("province", item.getProId());
		addParam("city", item.getCityId());
		// The stored username is sent as the phone number.
		addParam("phone", user.getUsername());
	}

	@Override
	protected void doHandleSuccess(JSONObject result) throws JSONException {
		int status = result.getInt("status");
		String desc = result.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", desc);
		
		if (status == 0) {
			item.setId(result.getLong("id"));
			UserData user = AppContext.getDataManager().user();
			// The first card bound becomes the last used card, keyed by its new id as a string;
			// later cards leave that choice unchanged.
			if(user.getBankCards().size() == 0) {
				user.setLastBankCard(item.getId() + "");
			}
			// The list is changed and saved on the HTTP callback, before the UI step, so
			// onBindBankCard already sees the new card.
			user.getBankCards().add(item);
			AppContext.getDataManager().save(user);
		}

		dispatchHttp(data);
	}

	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");

		if (status == 0) {
			AppContext.getControllerManager().login().onBindBankCard();
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}

}
