/*
 * Opens the calculator view prefilled with a product's name, term and yield. These come either
 * from the json payload or from the stored offline products.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.OfflineProductItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Compute extends BaseNotificationHandler {
	
	public static final String KEY = "compute";

	public Compute() {
		super(KEY);
	}

	@Override
	public void execute(Bundle bundle) {
		try {
			JSONObject json = new JSONObject(bundle.getString("json"));
			int id = json.getInt("id");
			// An id of -1 means the product is described inline, so name, days and cl are read
			// straight from json.
			if (id == -1){
				bundle.putString("name", json.getString("name"));
				bundle.putLong("dead_line_month", json.getLong("days"));
				bundle.putDouble("yield", json.getDouble("cl"));
			}else{
				// Otherwise id is used to fetch the entry from the offline products held in
				// settings.
				OfflineProductItem p = AppContext.getDataManager().setting()
						.getOfflineProducts().get(id);
				bundle.putString("name", p.getName());
				bundle.putLong("dead_line_month", p.getDays());
				bundle.putDouble("yield", p.getYield());	
			}
			// The values were written into the incoming bundle itself, which is handed to
			// setParams after show. On a JSONException nothing is shown.
			AppContext.getViewManager().calculate().show();
			AppContext.getViewManager().calculate().setParams(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
