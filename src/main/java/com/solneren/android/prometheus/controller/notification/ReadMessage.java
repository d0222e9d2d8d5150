package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class ReadMessage extends BaseNotificationHandler {

	public ReadMessage() {
		super("readMessage");
	}

	@Override
	public void execute(Bundle data) {
		// The count is cleared and the notes are marked read before the tips refresh, so the
		// refresh reads the zeroed state.
		AppContext.getDataManager().user().setUnreadMessageCount(0);
		AppContext.getControllerManager().db().readAllNotes();
		AppContext.getControllerManager().chat().updateUnreadTips();
	}

}
