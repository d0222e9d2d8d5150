/*
 * Submits an offline product application by handing the product name, phone and city to
 * AppApplyBusinessTask; there is no state for dispose to release.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.controller.http.AppApplyBusinessTask;
import com.solneren.android.prometheus.core.BaseController;

/**
 * 申请线下产品
 *
 */
public class ApplyOfflineProductControll extends BaseController {
	@Override
	public void dispose() {
	}
	
	/**
	 * 提交申请
	 * @param productName 产品名称
	 */
	public void toApply(String productName , String phone , String city){
		new AppApplyBusinessTask(productName , phone , city).submit() ;
	}
}
