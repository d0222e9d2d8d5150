/*
 * Base type for handlers that are found by a string key. Each handler has two entry points, one
 * plain and one for JS. Both entry points end in execute, and the base class records which one
 * ran.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.view.html.HtmlSubPageView;

public abstract class BaseNotificationHandler {
	/**
	 * Bundle key under which senders store the handler key that routes a notification, as
	 * CloseLoading and OfflineByKick do with their literal note.
	 */
	public static final String KEY = "note";
	private final String key;

	public BaseNotificationHandler(String key) {
		this.key = key;
	}

	public final String getKey() {
		return key;
	}

	public void onTimer(long time) {

	}

	/**
	 * Set by the entry point just before execute, so isFromJs reflects only the most recent call
	 * on this instance.
	 */
	private boolean isFromJs = false;

	/**
	 * 立刻执行该Notification
	 * 
	 * @param bundle
	 */
	public void executeNow(Bundle bundle) {
		isFromJs = false;
		execute(bundle);
	}

	/**
	 * 立刻执行js事件
	 * 
	 * @param bundle
	 * @param view
	 */
	public void executeJsEvent(Bundle bundle, HtmlSubPageView view) {
		// The default ignores view. Handlers that must answer the page override this whole method,
		// as GetUser and GetManager do.
		isFromJs = true;
		execute(bundle);
	}

	protected boolean isFromJs() {
		return isFromJs;
	}

	public abstract void execute(Bundle bundle);
}
