/*
 * Forwards a purchase application. toApplyBuy passes its five strings unchanged to BuyProductTask
 * and submits it, and applyResp relays the reply's status code, description and business ID to the
 * applyBuy view.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.BuyProductTask;
import com.solneren.android.prometheus.core.BaseController;

public class ApplyBuyController extends BaseController {

	@Override
	public void dispose() {
	}
	/**
	 * 申请购买
	 * @param productId  产品ID
	 */
	public void toApplyBuy(String version ,String bank ,String productId ,String amount , String size ){
		new BuyProductTask(version ,bank ,productId ,amount , size ).submit() ;
	}
	
	/**
	 * 申请购买返回
	 * @param code		状态码
	 * @param desc		描述
	 * @param businessId 业务ID
	 */
	public void applyResp(int code ,String desc ,String businessId){
		AppContext.getViewManager().applyBuy().applyBuyResp(code ,desc ,businessId) ;
	}
}
