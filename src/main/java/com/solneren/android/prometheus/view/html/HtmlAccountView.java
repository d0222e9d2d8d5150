/*
 * Shows the account page as the main content and sends the user to the login screen whenever they
 * are offline at add, restore or refresh time.
 */
package com.solneren.android.prometheus.view.html;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.data.UserData;

public class HtmlAccountView extends HtmlSubPageView{
	@Override
	protected void doUICreated() {
		getDisplay().loadUrl(Config.htmlPath("account.html"), "");
	}
	@Override
	public void show() {
		AppContext.getViewManager().setContent(this);
	}
	@Override
	public String getTitle() {
		return "账户中心";
	}
	@Override
	protected void doAdded() {
		UserData user = AppContext.getDataManager().user();
		if (user.isOnline()) {
			// Online users trigger a status lookup; the page itself is loaded in doUICreated.
			AppContext.getControllerManager().login().toLookupStatus();
		} else {
			AppContext.getViewManager().login().show();
		}
	}
	@Override
	protected void doRestore() {
		// With url unset, the base restore runs the page's plain restore() before the login check.
		super.doRestore();
		UserData user = AppContext.getDataManager().user();
		if (!user.isOnline()) {
			AppContext.getViewManager().login().show();
		}
	}
	@Override
	protected void doRefresh() {
		UserData user = AppContext.getDataManager().user();
		if (!user.isOnline()) {
			AppContext.getViewManager().login().show();
		}
	}
}
