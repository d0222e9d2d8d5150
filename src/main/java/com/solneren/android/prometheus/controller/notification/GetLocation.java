/*
 * Forwards the city string from the bundle to the offline apply view's locationSuc; a missing city
 * arrives as null.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class GetLocation extends BaseNotificationHandler{

	public GetLocation(){
		super("get_location");
	}

	@Override
	public void execute(Bundle bundle) {
		String city = bundle.getString("city");
		//发送给离线申购界面
		AppContext.getViewManager().offlineApply().locationSuc(city);
	}
}
