/*
 * Fetches the cancel-ticket log for one id from credit/getCancelTicketLog. The result goes to the
 * returnTicket controller's getReturnLogResp together with status and respDesc. On status 0 each
 * log entry becomes a ReturnTicketDataItem in the list of one container item, which travels to
 * doUpdateUI as a Serializable under return_tickets.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.ReturnTicketDataItem;
import com.solneren.android.prometheus.util.DateUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCancelTicketsTask extends BaseHttpTask {
	
	private final static String URL = "credit/getCancelTicketLog";
	
	private int id;
	
	public GetCancelTicketsTask(int id) {
		this.id = id;
	}
	
	@Override
	protected void doPrepared() {
		
		setAPI(URL);
		
		addParam("id", id);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		
		int status = response.getInt("status");
		String respDesc = response.getString("respDesc");

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putString("respDesc", respDesc);
		
		// Built on every call, but put into the Bundle only on status 0.
		ReturnTicketDataItem return_ticket = new ReturnTicketDataItem(); 

		if (status == 0) {

			return_ticket.setList(new LinkedList<ReturnTicketDataItem>());

			JSONArray jsonArray = response.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonSignelInfo = jsonArray.getJSONObject(i);

				ReturnTicketDataItem simpleCellDataItem = new ReturnTicketDataItem();

				simpleCellDataItem.setNum(jsonSignelInfo.getString("size"));
				simpleCellDataItem.setTimeString(jsonSignelInfo.getString("date"));
				// The same date string is parsed twice and formatted as yyyy/MM/dd and HH:mm:ss
				// for separate date and time fields; the raw string stays in setTimeString.
				String dateStr = DateUtil.date2Str(DateUtil.str2Date(jsonSignelInfo.getString("date")), "yyyy/MM/dd");
				String timeStr = DateUtil.date2Str(DateUtil.str2Date(jsonSignelInfo.getString("date")), "HH:mm:ss");
				simpleCellDataItem.setDate(dateStr);
				simpleCellDataItem.setTime(timeStr);
				return_ticket.getList().add(simpleCellDataItem);
			}
			bundle.putSerializable("return_tickets", return_ticket);
		}
			
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {

		// Runs for every status. When status is non-zero, return_tickets was never stored, so
		// getSerializable yields null and the controller receives a null item.
		AppContext.getControllerManager().returnTicket().getReturnLogResp(
				resp.getInt("status"),
				resp.getString("respDesc"),
				(ReturnTicketDataItem)resp.getSerializable("return_tickets"));
	}

}
