/*
 * Starts the requests that fetch the cancellation records for an id and that cancel tickets. Each
 * reply is routed to its view: records go to the log view, and the cancel result goes to the
 * return popup.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.CancelTicketTask;
import com.solneren.android.prometheus.controller.http.GetCancelTicketsTask;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.data.item.ReturnTicketDataItem;

public class ReturnTicketController extends BaseController {

	@Override
	public void dispose() {

	}

	public void toGetReturnLog(int id) {
		new GetCancelTicketsTask(id).submit();
	}

	public void toCancelTicket(int id, int size) {
		new CancelTicketTask(id, size).submit();
	}

	public void getReturnLogResp(int status, String respDesc, ReturnTicketDataItem item) {
		// A failed log fetch is silently dropped; only status 0 reaches the view.
		if (status == 0) {
			AppContext.getViewManager().returnTicketLog().fetchReturnData(item);
		}
	}

	public void getCancelTickeResp(int status, String respDesc) {
		AppContext.getViewManager().returnTicketPop().cancelTicketResp(status, respDesc);
	}

}
