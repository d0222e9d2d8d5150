/*
 * Starts a product purchase from a json payload. It converts the protocols array into ProtocolItem
 * entries and asks the prepare-apply controller to fetch the product detail for productType.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.ProtocolItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财产品购买入口
 * 
 */
public class InvestBuy extends BaseNotificationHandler {

	public InvestBuy() {
		super("invest_buy");
	}

	@Override
	public void execute(Bundle bundle) {
		String json = bundle.getString("json");
		try {
			JSONObject jobject = new JSONObject(json);
			// protocols must be present, even if empty. A missing key, or an entry without name or
			// url, throws JSONException, which is printed and stops the purchase.
			JSONArray array = jobject.getJSONArray("protocols");
			List<ProtocolItem> items = new LinkedList<ProtocolItem>();
			// An empty array yields an empty list, which is still passed on.
			if (array.length() > 0) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < array.length(); i++) {
					ProtocolItem item = new ProtocolItem();
					JSONObject obj = array.getJSONObject(i);
					map.put(obj.getString("name"), obj.getString("url"));
					item.setName(obj.getString("name"));
					item.setUrl(obj.getString("url"));
					items.add(item);
				}
			}
			// The two middle arguments are always passed as empty strings.
			AppContext
					.getControllerManager()
					.prepareApply()
					.toGetProductDetail(jobject.getString("productType"), "",
							"", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
