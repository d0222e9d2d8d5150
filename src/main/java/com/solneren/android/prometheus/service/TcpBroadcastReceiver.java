/*
 * Plays the note sound and refreshes the unread tips when the visible view is an HtmlSubPageView,
 * whatever the broadcast carried. Other views ignore it, and any exception is only printed.
 */
package com.solneren.android.prometheus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

public class TcpBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		BaseView<?> currView = AppContext.getViewManager().getContent();
		if (currView instanceof HtmlSubPageView) {
			try {
				AppContext.playNoteSound();
				((HtmlSubPageView) currView).updateTips();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
