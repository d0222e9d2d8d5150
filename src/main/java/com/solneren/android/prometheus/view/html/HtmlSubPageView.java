/*
 * Controller for one web sub-page. show(url, title, json) resolves the page path, stores the title
 * and startup JSON, and slides the view in from the right; doUICreated then has the UI load them.
 * Script calls from the page arrive at action and become notifications. callback, onShared,
 * updateTips and the restore methods push data back into the page as script calls. Subclasses
 * override what they load and how they are shown.
 */
package com.solneren.android.prometheus.view.html;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.controller.NotificationController;
import com.solneren.android.prometheus.controller.notification.JsEventHandler;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.BankCardItem;

import org.json.JSONObject;

public class HtmlSubPageView extends BaseView<HtmlSubPageUI> {

	protected String url;
	protected String title;
	/**
	 * Startup JSON handed to the UI when it is created; doRestore may overwrite it with bank-card
	 * data.
	 */
	protected String json;
	private BankCardItem bankItem;

	private static final String TAG = "JS";

	@Override
	protected void doUICreated() {
		getDisplay().loadUrl(url, json);
	}

	@Override
	protected HtmlSubPageUI doInit() {
		return new HtmlSubPageUI();
	}

	@Override
	protected void doAdded() {

	}

	@Override
	protected void doCached() {

	}

	@Override
	protected void doRestore() {
		// Only the purchase page gets the chosen bank card on return, through both callback and
		// restore with the same JSON; nothing runs when no card is chosen.
		if (url != null && url.contains("movie_purchase.html")) {
			bankItem = AppContext.getViewManager().bankList().getChoose();
			if (bankItem != null) {
				Log.v("GetBankCardView", "name:" + bankItem.getCardNum()
						+ " cardNum:" + bankItem.getCardNum());
				json = "{\"account\":" + JSONObject.quote(bankItem.getCardNum())
						+ ", \"name\":" + JSONObject.quote(bankItem.getBankName()) + ", \"setup\":10000}";
				Log.v("GetBankCardView", json);
				callback(json);
				execute("restore(" + JSONObject.quote(json) + ")");
			}
		} else {
			execute("restore()");
		}
	}

	@Override
	protected void doRestore(String json) {
		execute("restore(" + JSONObject.quote(json) + ")");
	}

	@Override
	protected void doRemoved() {
	}

	@Override
	protected void doRefresh() {
	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	public void show(String url, String title, String json) {
		this.url = Config.htmlPath(url);
		this.title = title;
		this.json = json;
		show();
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}

	@Override
	public String getTitle() {
		// Titles over seven characters are cut to seven plus an ellipsis, and the field keeps the
		// cut form: 'abcdefghij' becomes 'abcdefg...', which a second call leaves unchanged.
		if(title.length()>7)
		{
			title=title.substring(0,7)+"...";
		}	
		return title;
	}
	
	
	@Override
	public void dispose() {
	}

	public void callback(String json) {
		getDisplay().execute("callback(" + JSONObject.quote(json) + ")");
	}

	public void onShared(String result){
		// For result 'done' the page's callback gets the string {"ok":"done"}.
		String json = "{\"ok\":" + JSONObject.quote(result) + "}";
		getDisplay().execute("callback(" + JSONObject.quote(json) + ")");
	}
	
	public void execute(String js) {
		getDisplay().execute(js);
	}

	@JavascriptInterface
	public String action(String action, String json) {
		AppLog.i(TAG, action + ":" + json);
		try {
			JSONObject jsonMain = new JSONObject(json);
			String params = "";
			// An absent or null "json" key leaves params empty.
			if (!jsonMain.isNull("json")) {
				params = jsonMain.getString("json");
			}
			NotificationController note = AppContext.getControllerManager()
					.notification();
			if (action.equals("view")) {
				Bundle bundle = new Bundle();
				// viewId -1 marks a plain view request; events carry the id that JsEventHandler
				// returned for this view.
				bundle.putInt("viewId", -1);
				bundle.putString("note", "view");
				bundle.putString("url", jsonMain.getString("url"));
				bundle.putString("title", jsonMain.getString("title"));
				bundle.putString("json", params);
				note.sendNotification(0, bundle);
			} else if (action.equals("event")) {
				int id = JsEventHandler.register(this);
				Bundle bundle = new Bundle();
				bundle.putInt("viewId", id);
				bundle.putString("note", "js");
				bundle.putString("event", jsonMain.getString("event"));
				// The event payload is the nested json when present, otherwise the whole request
				// string.
				if (params.length() > 0) {
					bundle.putString("json", params);
				} else {
					bundle.putString("json", json);
				}
				note.sendNotification(0, bundle);
			}
		} catch (Exception e) {
		}
		// The page always gets an empty string back. Invalid JSON, or a missing url, title or
		// event key, ends in the catch with nothing sent, and unknown actions also send nothing.
		return "";
	}

	@Override
	protected void doAddViewAnimEnd() {

	}

	public void updateTips() {
		getDisplay().execute("updateTips()");
	}
	
	public void showErrorPage(){
		AppContext.getViewManager().error().show(1);
	}
	
}
