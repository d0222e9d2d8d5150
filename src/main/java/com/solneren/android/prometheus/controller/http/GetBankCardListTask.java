/*
 * Loads the user's bank cards from credit/getBankCardList with no request parameters. On status 0
 * each list entry becomes a BankCardItem whose source is looked up in SettingData by bank name.
 * The whole list then replaces the user's cards through setBankCards. The Bundle passed to
 * dispatchHttp carries only status and respDesc, so the cards are reached through user data, not
 * through the Bundle.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.SettingData;
import com.solneren.android.prometheus.data.item.BankCardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBankCardListTask extends BaseHttpTask {
	
	private static final String URL = "credit/getBankCardList";

	@Override
	protected void doPrepared() {
		setAPI(URL);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		
		int status = response.getInt("status");
		
		String respDesc = response.getString("respDesc");

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putString("respDesc", respDesc);

		if (status == 0) {

			JSONArray jsonArray = response.getJSONArray("list");

			List<BankCardItem> banks = new ArrayList<BankCardItem>();
			
			// Fetched once outside the loop and reused for every card.
			SettingData setting = AppContext.getDataManager().setting();
			
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonSignelInfo = jsonArray.getJSONObject(i);

				BankCardItem bankCardData = new BankCardItem();
				
				bankCardData.setBankName(jsonSignelInfo.getString("bank"));
				bankCardData.setBranchName(jsonSignelInfo.getString("chName"));
				bankCardData.setCardNum(jsonSignelInfo.getString("accountNumber"));
				bankCardData.setCityId(jsonSignelInfo.getString("city"));
				bankCardData.setId(jsonSignelInfo.getLong("id"));
				bankCardData.setProId(jsonSignelInfo.getString("province"));
				
				// Must run after setBankName, because the lookup key is the name set above.
				bankCardData.setSource(setting.getSupportBank(bankCardData.getBankName()));

				banks.add(bankCardData);
			}
			
			// Called only on status 0, so a failed request leaves the earlier cards in place.
			AppContext.getDataManager().user().setBankCards(banks);
		}
		
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		resp.getInt("status");
	}

}
