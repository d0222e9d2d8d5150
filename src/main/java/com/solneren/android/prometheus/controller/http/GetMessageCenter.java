/*
 * Syncs one message-center page into the local note table and the unread count. doHandleSuccess
 * asks DBController whether each returned id is already read. It then wipes the table, reinserts
 * the ids with flag 1 for read and 0 for unread, and stores the unread total in user data.
 * doUpdateUI refreshes the chat controller's unread tips whatever the status.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.DBController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCenter extends BaseHttpTask {

	private static final String URL = "account/getMessageCenter";
	
	private int page;
	
	private int size;
	
	public GetMessageCenter(int page, int size) {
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
		
		int unreadCount = 0;
		
		if (status == 0) {
			
			List<Long> readItems = new ArrayList<Long>();
			List<Long> unreadItems = new ArrayList<Long>();
			DBController db = AppContext.getControllerManager().db();
			JSONArray jsonarray = response.getJSONArray("list");
			int L = jsonarray.length();
			for(int i = 0; i < L; i++) {
				JSONObject  jsonobject = jsonarray.getJSONObject(i);
				long id = jsonobject.getLong("id");
				// Read state must be checked here, before deleteAllNotes below erases it.
				if(db.isNoteRead(id)) {
					readItems.add(id);
				} else {
					unreadItems.add(id);
					unreadCount++;
				}
			}
			
			// Only ids in this response survive. For example, ids 5, 6 and 7 with 6 already read
			// give read [6], unread [5, 7] and an unread count of 2, and notes from other pages
			// are dropped.
			db.deleteAllNotes();
			for(long id:readItems) {
				db.updateNote(id, 1);
			}
			
			for(long id:unreadItems) {
				db.updateNote(id, 0);
			}
			AppContext.getDataManager().user().setUnreadMessageCount(unreadCount);
		}
		
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		AppContext.getControllerManager().chat().updateUnreadTips();
	}
}
