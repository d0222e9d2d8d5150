package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;

import org.json.JSONObject;

public class SetUserBankcard extends BaseNotificationHandler {

	public SetUserBankcard() {
		super("setUserBankcard");
	}

	@Override
	public void execute(Bundle data) {
		try {
			String json = data.getString("json");
			String bank = new JSONObject(json).getString("bank");
			UserData user = AppContext.getDataManager().user();
			user.setLastBankCard(bank);
			// Saving after the setter persists the new card; without it the change lives only in
			// memory.
			AppContext.getDataManager().save(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
