/*
 * Reopens the bank list in choose mode via showToChoose, rather than the plain show that
 * BankCardList uses.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

/**
 * 重新开启银行卡选择页面
 * 
 * 
 */
public class GetBankCard extends BaseNotificationHandler {
	public GetBankCard() {
		super("bankList");
	}

	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().bankList().showToChoose();
	}
}
