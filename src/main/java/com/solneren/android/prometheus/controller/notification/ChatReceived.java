/*
 * Carries chat events through the notification controller. The static dispatch methods pack a type
 * code, the routing key and a payload into a Bundle. Later, execute unpacks it and calls the
 * matching chat controller method.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.item.ChatMessage;

public class ChatReceived extends BaseNotificationHandler {
	protected static final String NOTE = "ChatReceived";

	public ChatReceived() {
		super(NOTE);
	}

	@Override
	public void execute(Bundle bundle) {
		// Type codes are 0 for a received message, 1 for a finished download and 2 for an unread
		// count stored in n; any other value does nothing. A bundle without type reads as 0.
		int type = bundle.getInt("type");
		switch (type) {
		case 0: {
			ChatMessage chat = (ChatMessage) bundle.getSerializable("chat");
			AppContext.getControllerManager().chat().onReceivedChat(chat);
			break;
		}
		case 1: {
			ChatMessage chat = (ChatMessage) bundle.getSerializable("chat");
			AppContext.getControllerManager().chat().onDownloadOver(chat);
			break;
		}
		case 2: {
			int n = bundle.getInt("n");
			AppContext.getControllerManager().chat().onUnreadChat(n);
			break;
		}
		default:
			break;
		}
	}

	public static void dispatchUnread(int n) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		// KEY is set to NOTE, the same key the constructor registers, so the bundle routes back to
		// this handler's execute.
		bundle.putString(KEY, NOTE);
		bundle.putInt("n", n);
		dispatch(bundle);
	}

	public static void dispatchReceive(ChatMessage chat) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putString(KEY, NOTE);
		bundle.putSerializable("chat", chat);
		dispatch(bundle);
	}

	public static void dispatchDownload(ChatMessage chat) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString(KEY, NOTE);
		bundle.putSerializable("chat", chat);
		dispatch(bundle);
	}

	public static void dispatchUpload(ChatMessage chat) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 3);
		bundle.putString(KEY, NOTE);
		bundle.putSerializable("chat", chat);
		dispatch(bundle);
	}

	/**
	 * Every dispatcher goes through this method, so each chat event reaches execute via
	 * sendNotification rather than by a direct call.
	 */
	private static void dispatch(Bundle bundle) {
		AppContext.getControllerManager().notification()
				.sendNotification(0, bundle);
	}
}
