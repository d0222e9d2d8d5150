/*
 * Holds the ticket id and counts for the return-log page. prepared(json) must be called before the
 * UI is created, because doUICreated uses id to ask the return-ticket controller for the log and
 * passes both counts to the display. The fetched data comes back through fetchReturnData to the
 * UI.
 */
package com.solneren.android.prometheus.view.returnticketlog;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.ReturnTicketDataItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnTicketLogView extends BaseView<ReturnTicketLogUI> {

	private String json;
	private int id;
	private int totalSize;
	private int cancelSize;
	@Override
	protected void doUICreated() {
		AppContext.getControllerManager().returnTicket().toGetReturnLog(id);
		getDisplay().setTickets(totalSize,cancelSize);
	}

	@Override
	protected void doAddViewAnimEnd() {
	}

	@Override
	protected ReturnTicketLogUI doInit() {
		return new ReturnTicketLogUI();
	}
	
	@Override
	protected void doAdded() {
	}

	@Override
	protected void doCached() {
	}

	@Override
	protected void doRestore() {
	}

	@Override
	protected void doRemoved() {
		getDisplay().clean();
	}

	@Override
	protected void doRefresh() {
	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}
	
	@Override
	public void close() {
		
	}

	@Override
	public String getTitle() {
		return "退票记录";
	}

	@Override
	public void dispose() {
		
	}

	public void fetchReturnData(ReturnTicketDataItem returnData) {
		getDisplay().fetchReturnData(returnData);
		
	}

	public void prepared(String json) {
		this.json = json;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(this.json);
			// "tid" is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException out of this method; a JSONException is only printed, and the
			// fields keep their previous values (zero at first).
			this.id = Integer.parseInt(jsonObj.getString("tid"));
			this.totalSize = jsonObj.getInt("buy");
			this.cancelSize = jsonObj.getInt("cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
