/*
 * Starts a WeChat payment. It copies eight string fields from the json payload into a
 * WeixinPayItem and hands that item to WXPayEntryActivity.pay with the app context.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.WeixinPayItem;
import com.solneren.android.prometheus.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * 
 * 
 */
public class PayWeixin extends BaseNotificationHandler {
	public PayWeixin() {
		super("payWeixin");
	}

	@Override
	public void execute(Bundle bundle) {
		String json = bundle.getString("json");
		try {
			JSONObject jobject = new JSONObject(json);
			WeixinPayItem item = new WeixinPayItem();
			// Every field is required. The first missing one throws JSONException, which is
			// printed, and pay is never called.
			item.setAppid(jobject.getString("appid"));
			item.setNoncestr(jobject.getString("noncestr"));
			item.setOrderId(jobject.getString("orderId"));
			// The json key package maps to setPackAge.
			item.setPackAge(jobject.getString("package"));
			item.setPartnerid(jobject.getString("partnerid"));
			item.setPrepayid(jobject.getString("prepayid"));
			item.setSign(jobject.getString("sign"));
			item.setTimestamp(jobject.getString("timestamp"));
			// 发起支付
			WXPayEntryActivity.pay(AppContext.getContext(), item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
