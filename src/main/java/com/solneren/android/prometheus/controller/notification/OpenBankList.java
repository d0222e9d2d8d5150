/*
 * Opens the bank list in choose mode for the bankList key; the bundle is not read.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class OpenBankList extends BaseNotificationHandler{

	public OpenBankList(){
		super("bankList");
	}
	
	@Override
	public void execute(Bundle bundle) {
		AppContext.getViewManager().bankList().showToChoose();
	}

}
