/*
 * Shows the returned-ticket log: the view's sold and cancelled counts set the summary numbers, and
 * fetchReturnData fills the list. An empty result shows the no-record text and hides the list.
 * Otherwise the items are sorted and handed to the adapter.
 */
package com.solneren.android.prometheus.view.returnticketlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.ReturnTicketDataItem;

import java.util.Collections;

public class ReturnTicketLogUI extends BaseUI<ReturnTicketLogView> {

	private View view;
	private TextView noReturnedRecord,returnSize,allSize;
	private ListView returnedRecordList;
	private ReturnedTicketAdapter returnedTicketAdapter;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.returned_ticket_record, container, false);
		initView();
		return view;
	}

	private void initView() {
		noReturnedRecord = (TextView) view.findViewById(R.id.no_record_str);
		returnedRecordList = (ListView) view.findViewById(R.id.record_list);
		// The adapter is built here but set on the list only once data arrives.
		returnedTicketAdapter = new ReturnedTicketAdapter(getActivity(), false,
				R.layout.returned_ticket_record_adapter);
		returnSize = (TextView)view.findViewById(R.id.returnsize);
		allSize = (TextView)view.findViewById(R.id.allsize);
	}

	@Override
	protected void clean(){
		// The adapter is detached before base cleanup.
		returnedRecordList.setAdapter(null);
		super.clean();
	}

	public void fetchReturnData(ReturnTicketDataItem returnData) {
		// An empty list shows the no-record text and hides the list.
		if(returnData.getList().size()<=0){
			noReturnedRecord.setVisibility(View.VISIBLE);
			returnedRecordList.setVisibility(View.GONE);
		}else{
			// Sorts the caller's list in place by its natural order, then appends it to whatever
			// the adapter already holds.
			Collections.sort(returnData.getList());
			returnedTicketAdapter.addListData(returnData.getList());
			returnedRecordList.setAdapter(returnedTicketAdapter);
		}
	}

	public void setTickets(int totalSize, int cancelSize) {
		// Shown remaining count is sold minus cancelled, e.g. total 10 and cancel 3 show 7.
		int returnLast = totalSize-cancelSize;
		returnSize.setText(returnLast+"");
		allSize.setText(totalSize+"");
	}
}
