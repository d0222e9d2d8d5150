/*
 * Bridges page events to other handlers. A page view registers for an id. When a js note arrives
 * carrying that id and an event name, the view is taken out of the registry and the handler keyed
 * by that event answers through executeJsEvent.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.controller.NotificationController;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class JsEventHandler extends BaseNotificationHandler {
	public static final String KEY_VALUE = "js";

	/**
	 * Shared by all instances and guarded by synchronizing on the map itself.
	 */
	private static Map<Integer, HtmlSubPageView> views = new HashMap<Integer, HtmlSubPageView>();
	private static AtomicInteger seed = new AtomicInteger();

	public static int register(HtmlSubPageView view) {
		// ids start at 1, so a bundle without viewId, which reads as 0, never matches a view.
		int id = seed.incrementAndGet();
		synchronized (views) {
			views.put(id, view);
		}
		return id;
	}

	public JsEventHandler() {
		super(KEY_VALUE);
	}

	@Override
	public void execute(Bundle bundle) {
		int id = bundle.getInt("viewId");

		HtmlSubPageView view = null;
		synchronized (views) {
			// remove makes each registration single-use, so a second event with the same id, or an
			// unknown id, gets a null view.
			view = views.remove(id);
		}
		NotificationController notification = AppContext.getControllerManager()
				.notification();
		String event = bundle.getString("event");
		BaseNotificationHandler handler = notification.getHandler(event);
		if (handler == null) {
			AppLog.w("debug", "not found js event handler for " + event);
		} else {
			handler.executeJsEvent(bundle, view);
		}
	}
}
