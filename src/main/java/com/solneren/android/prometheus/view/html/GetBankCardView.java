/*
 * When the user returns to the page, this sends the bank card chosen in the bank list to the page
 * as a JSON callback, after the base restore has run.
 */
package com.solneren.android.prometheus.view.html;

import android.util.Log;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.BankCardItem;

import org.json.JSONObject;

public class GetBankCardView extends HtmlSubPageView {
	
	private BankCardItem bankItem;
	
	@Override
	protected void doRestore() {
		super.doRestore();
		bankItem = AppContext.getViewManager().bankList().getChoose();
		if (bankItem != null) {
			Log.v("GetBankCardView", "name:" + bankItem.getCardNum() + " cardNum:" + bankItem.getCardNum());
			// Values go through JSONObject.quote, so card text with quotes or backslashes still
			// gives valid JSON.
			json = "{\"account\":" + JSONObject.quote(bankItem.getCardNum()) + ", \"name\":" + JSONObject.quote(bankItem.getBankName()) + ", \"setup\":10000}";
			Log.v("GetBankCardView", json);
			callback(json);
		}
		
	}
	
}
