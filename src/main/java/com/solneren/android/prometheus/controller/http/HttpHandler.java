/*
 * Routes a notification back to its HTTP task. Each handler is keyed by http plus the task's
 * identity hash. On execute it unregisters itself before passing the Bundle to continueTask, so it
 * is no longer registered once it has fired.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.notification.BaseNotificationHandler;

/**
 * HTTP通信消息处理器。
 */
public class HttpHandler extends BaseNotificationHandler {
	
	public static final String KEY_VALUE = "http";
	
	private BaseHttpTask task;
	
	public HttpHandler(BaseHttpTask task) {
		super(KEY_VALUE + System.identityHashCode(task));
		this.task = task;
	}
	
	@Override
	public void execute(Bundle obj) {
		AppContext.getControllerManager().notification().unregisterHandler(this);
		task.continueTask(obj);
	}

}
