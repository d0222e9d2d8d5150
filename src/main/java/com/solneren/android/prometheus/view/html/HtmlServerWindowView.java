/*
 * Loads the bundled service-window page with an empty startup JSON and sets it as the main content
 * instead of pushing it.
 */
package com.solneren.android.prometheus.view.html;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.Config;

public class HtmlServerWindowView extends HtmlSubPageView {
	@Override
	protected void doUICreated() {
		getDisplay().loadUrl(Config.htmlPath("windows.html"), "");
	}

	@Override
	public void show() {
		AppContext.getViewManager().setContent(this);
	}

	@Override
	public String getTitle() {
		return "综合服务";
	}
}
