/*
 * Fetches a page of timeline entries from account/getTimeline and hands them to the time-axis
 * view. doHandleSuccess splits each entry's date string at fixed character positions into year,
 * day and time, and marks where the year changes. The entries travel inside one TimeAxisData
 * container under time_axis_data.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.TimeAxisData;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTimeAxisTask extends BaseHttpTask {

	private static final String URL = "account/getTimeline";
	
	private int page;
	
	private int size;

	public GetTimeAxisTask(int page, int size) {
		super();
		this.page = page;
		this.size = size;
	}

	@Override
	protected void doPrepared() {
		
		setAPI(URL);
		
		addParam("page", page);
		addParam("size", size);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		int status = response.getInt("status");

		String respDesc = response.getString("respDesc");

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putString("respDesc", respDesc);

		TimeAxisData timeline = new TimeAxisData();

		if (status == 0) {

			timeline.setTimeAxisDataList(new LinkedList<TimeAxisData>());

			JSONArray jsonArray = response.getJSONArray("list");

			// Starts empty, so the first entry, whose 4-character year can never equal it, always
			// gets the clock style.
			String lastYear = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSignelInfo = jsonArray.getJSONObject(i);

				TimeAxisData timeAxisData = new TimeAxisData();
				String date = jsonSignelInfo.getString("date");

				// The positions assume a layout like yyyy-MM-dd HH-mm: characters 0–3 are the
				// year, 5–9 the month and day, and 11–15 the hour and minute. A string shorter
				// than 16 characters throws StringIndexOutOfBoundsException.
				timeAxisData.setYear(date.substring(0, 4) + "年");

				// 判断年份是否变化，变化了就让显示闹钟样式了
				if (!lastYear.equals(date.substring(0, 4))) {
					timeAxisData.setIfShowClock(true);
				}

				lastYear = date.substring(0, 4);

				timeAxisData.setDay(date.substring(5, 10));
				// Dashes in the time part become colons, turning HH-mm into HH:mm.
				timeAxisData.setTime(date.substring(11, 16).replace("-", ":"));

				timeAxisData.setTimeAxisTitle(jsonSignelInfo.getString("title"));
				timeAxisData.setTimeAxisContent(jsonSignelInfo.getString("content"));
				// The entry's index in the list is used as its direction value.
				timeAxisData.setDirection(i);
				timeline.getTimeAxisDataList().add(timeAxisData);
			}
			bundle.putSerializable("time_axis_data", timeline);
		}
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		if (resp.getInt("status") != 0) {
			AppContext.getViewManager().alert(resp.getString("respDesc"));
			return;
		}
		AppContext.getViewManager().timeAxis().fetchTimeAxis((TimeAxisData)resp.getSerializable("time_axis_data"));
	}

}
