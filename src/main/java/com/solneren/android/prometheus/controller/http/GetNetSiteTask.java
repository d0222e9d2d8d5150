/*
 * Fetches a page of network sites near a point from account/getNetSite and shows them through the
 * map controller. doHandleSuccess fills the total and list fields as a side effect. doUpdateUI
 * reads those fields rather than the Bundle, so the two methods must run in that order on the same
 * instance.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.NetSite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNetSiteTask extends BaseHttpTask {

	private static final String URL = "account/getNetSite";
	
	public static final String JSON_LAT 	= "x";
	public static final String JSON_LONG 	= "y";
	
	private int pageNo;
	private double x;
	private double y;

	/**总页数*/
	private int total;
	
	/**网点列表*/
	private List<NetSite> list;

	public GetNetSiteTask(int pageNo, double x, double y) {
		super();
		this.pageNo = pageNo;
		this.x = x;
		this.y = y;
	}

	@Override
	protected void doPrepared() {

		setAPI(URL);
		addParam("pageNo", pageNo);
		// Page size is fixed at 10; only pageNo varies between requests.
		addParam("pageSize", 10);
		addParam("netSiteType", "-1");
		addParam("mapType", "01");
		addParam("x", x);
		addParam("y", y);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		
		int status = response.getInt("status");
		String respDesc = response.getString("respDesc");

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putString("respDesc", respDesc);

		if (status == 0) {

			total = response.getInt("totalPages");

			JSONArray jsonArray = response.getJSONArray("netList");
			final int L = jsonArray.length();
			
			list = new ArrayList<NetSite>();
			
			Double dis = 0.0;
			
			for (int i = 0; i < L; i++) {

				JSONObject jsonObj = jsonArray.getJSONObject(i);

				NetSite simpleData = new NetSite();
				simpleData.setCenterAddr(jsonObj.getString("address"));

				// The distance arrives as a string; a non-numeric value makes parseDouble throw
				// NumberFormatException, not JSONException.
				dis = Double.parseDouble(jsonObj.getString("distance"));
				simpleData.setCenterContact(jsonObj.getString("tel"));
				simpleData.setId(jsonObj.getString("id"));
				simpleData.setCenterName(jsonObj.getString("name"));
				// The item's x field goes to lat and its y field goes to lon.
				simpleData.setLat(jsonObj.getString(JSON_LAT));
				simpleData.setLon(jsonObj.getString(JSON_LONG));

				// Under 1000 the unit is m, otherwise km, matching the split inside countDis.
				if (dis < 1000) {
					simpleData.setCenterDistance(countDis(dis) + "m");
				} else {
					simpleData.setCenterDistance(countDis(dis) + "km");
				}

				list.add(simpleData);
			}
		}

		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		if (resp.getInt("status") == 0) {
			AppContext.getControllerManager().map().onGetNetSite(list, total);
		} else {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
		}
	}

	/**
	 * 计算距离值处理
	 * 
	 * @param dis
	 * @return
	 */
	private String countDis(Double dis) {

		// Truncates toward zero. 850.7 gives 850, shown as 850m; 2480.0 gives 2480 / 1000 = 2.48,
		// truncated to 2 and shown as 2km.
		int distance = 0;

		if (dis < 1000) {
			distance = dis.intValue();
		} else if (dis >= 1000) {
			distance = Double.valueOf(dis / 1000).intValue();
		} 

		return Integer.toString(distance);
	}

}
