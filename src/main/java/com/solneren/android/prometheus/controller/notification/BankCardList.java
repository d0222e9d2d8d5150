/*
 * Opens the bank card list view when its key p_bank is handled; the bundle is never read.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

/**
 * js事件，打开银行卡列表
 * 
 */
public class BankCardList extends BaseNotificationHandler {

	public BankCardList() {
		super("p_bank");
	}

	@Override
	public void execute(Bundle params) {
		AppContext.getViewManager().bankList().show();
	}
}
