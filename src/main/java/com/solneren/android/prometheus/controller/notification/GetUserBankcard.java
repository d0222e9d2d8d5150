/*
 * Answers a JS request with the user's last used bank card: its id as tid, the source bank's name
 * and the card number.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

import java.util.List;

public class GetUserBankcard extends BaseNotificationHandler {

	public GetUserBankcard() {
		super("getUserBankcard");
	}

	@Override
	public void executeJsEvent(Bundle bundle, HtmlSubPageView view) {
		UserData user = AppContext.getDataManager().user();
		// Nothing is sent back when no last card is recorded or when no stored card has the
		// matching id.
		if (user.getLastBankCard() != null
				&& user.getLastBankCard().length() > 0) {
			// lastBankCard holds the id as text, so it is parsed to a long to compare with
			// BankCardItem ids.
			long id = Long.valueOf(user.getLastBankCard());
			List<BankCardItem> banks = user.getBankCards();
			for (BankCardItem b : banks) {
				if (b.getId() == id) {
					StringBuilder jsonString = new StringBuilder();
					jsonString.append("{");
					jsonString.append("\"tid\":\"").append(id).append("\",");
					jsonString.append("\"name\":\"")
							.append(b.getSource().getName()).append("\",");
					jsonString.append("\"account\":\"")
							.append(b.getCardNum()).append("\"");
					jsonString.append("}");
					view.callback(jsonString.toString());
					// Stops after the first match, so the page gets at most one callback.
					break;
				}
			}
		}

	}

	@Override
	public void execute(Bundle bundle) {

	}
}
