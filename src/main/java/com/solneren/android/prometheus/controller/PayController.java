/*
 * Sends a payment request through PayProductTask. When the reply comes back, its status and
 * description go to the pay view, which shows the result.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.PayProductTask;
import com.solneren.android.prometheus.core.BaseController;

public class PayController extends BaseController {

	@Override
	public void dispose() {

	}

	public void toPay(String applyId, String dealPwd, String productName) {
		new PayProductTask(applyId, dealPwd, productName).submit();
	}

	public void buyResp(int status, String respDesc) {
		AppContext.getViewManager().pay().payResp(status, respDesc);
	}

}
