/*
 * Base for every server request. A subclass sets the endpoint and parameters in doPrepared, and
 * submit serialises them into one JSON string sent as the form field json. A parsed reply goes to
 * doHandleSuccess, which builds a Bundle for dispatchHttp. That registers an HttpHandler and posts
 * a notification, through which continueTask later runs doUpdateUI or a network alert. A status of
 * -10 triggers one re-login through LoginTask, after which continueByLogin resends the request or
 * replays the cached reply.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.http.HttpListener;
import com.garnoro.android.common.http.HttpRequest;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.controller.NotificationController;
import com.solneren.android.prometheus.controller.notification.CloseLoading;
import com.solneren.android.prometheus.controller.notification.ShowLoading;
import com.solneren.android.prometheus.data.UserData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpTask implements HttpListener {
	
	protected static final String TAG = "HTTP";

	/**
	 * The request body being built. It is null until the first addParam and is reset before a
	 * resend.
	 */
	private StringBuilder sb;
	private String url;
	private boolean isFirst;
	private String tip = "加载数据中...";
	/**
	 * Set once a re-login has started, so a second -10 reply is handled normally instead of
	 * looping.
	 */
	private boolean retry;
	/**
	 * The reply that triggered the re-login, replayed through doHandleSuccess if the login fails.
	 */
	private JSONObject cacheResult;

	private StringBuilder getBuffer() {
		if (sb == null) {
			sb = new StringBuilder();
			sb.append("{");
			isFirst = true;
		}
		// The first call after the buffer is created adds no comma; later calls add one first,
		// giving e.g. {"a":"1","b":"2".
		if (isFirst) {
			isFirst = false;
		} else {
			sb.append(",");
		}
		return sb;
	}

	protected final void setAPI(String api) {
		url = Config.url(api);
		AppLog.i(TAG, "url = " + url);
	}

	protected final BaseHttpTask addParam(String key, String value) {
		StringBuilder sb = getBuffer();
		sb.append(JSONObject.quote(key)).append(":");
		// String.valueOf turns a null value into the text null, so it is sent as the quoted string
		// "null".
		sb.append(JSONObject.quote(String.valueOf(value)));
		return this;
	}

	protected final BaseHttpTask addParam(String key, int value) {
		// Numbers are sent as quoted strings: 5 becomes "5" and 2.5 becomes "2.5".
		return addParam(key, value + "");
	}

	protected final BaseHttpTask addParam(String key, double value) {
		return addParam(key, value + "");
	}

	protected abstract void doPrepared();

	protected abstract void doUpdateUI(Bundle data);

	protected abstract void doHandleSuccess(JSONObject result) throws JSONException;



	public final void submit(String tip) {
		this.tip = tip;
		submit();
	}

	public final void submit() {
		doPrepared();
		Map<String, String> params = new HashMap<String, String>();
		if (sb != null) {
			sb.append("}");
			String json = sb.toString();
			params.put("json", json);
		} else {
			params.put("json", "{}");
			AppLog.i(TAG, "JSON = {}");
		}

		HttpRequest request = HttpRequest.post(url, params, this);
		AppContext.getHttpService().push(request);
	}

	@Override
	public void onStartLoading() {
		ShowLoading.execute(tip);
	}

	@Override
	public void onSuccess(HttpRequest req) {
		CloseLoading.execute();
		try {
			String html = req.getResponseString();
			AppLog.i(TAG, html);
			JSONObject result = new JSONObject(html);
			// LoginTask is excluded so that a -10 reply to a login cannot start another login.
			if (result.getInt("status") == -10 && !retry && !(this instanceof LoginTask)) {
				cacheResult = result;
				retry = true;
				UserData user = AppContext.getDataManager().user();
				LoginTask task = new LoginTask(user.getUsername(), user.getPassword());
				task.setNext(this);
				task.submit();
			} else {
				doHandleSuccess(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			doHandleServerError();
		}
	}

	@Override
	public void onFailed(HttpRequest req) {
		CloseLoading.execute();
		doHandleNetworkError(req.getResponseStatus(), req.getExceptionMessage());
	}

	@Override
	public boolean isHandleSelf(InputStream is, long contentLength) {
		return false;
	}

	protected void doHandleNetworkError(int responseStatus, String exMsg) {
		AppLog.w("error", "network error");
		Bundle data = new Bundle();
		data.putInt("httpstatus", responseStatus);
		data.putBoolean("issuccess", false);
		if (exMsg != null && exMsg.length() > 0 && !exMsg.equals(""))
			data.putString("exceptionmessage", exMsg);
		dispatchHttp(data);
	}

	protected void doHandleServerError() {
		AppLog.w("error", "server error");
	}

	protected void dispatchHttp(Bundle data) {
		// The note key joins HttpHandler.KEY_VALUE with this object's identity hash, tying the
		// notification to this task instance.
		data.putString("note", HttpHandler.KEY_VALUE + System.identityHashCode(this));
		NotificationController note = AppContext.getControllerManager().notification();
		note.registerHandler(new HttpHandler(this));
		note.sendNotification(0, data);
	}

	void continueTask(Bundle data) {
		// A missing issuccess defaults to true, so bundles from doHandleSuccess, which never set
		// it, go to doUpdateUI.
		boolean isSuccess = data.getBoolean("issuccess", true);

		if (!isSuccess) {
			int httpstatus = data.getInt("httpstatus");
			StringBuilder sb = new StringBuilder(Integer.toString(httpstatus));

			String exMsg = data.getString("exceptionmessage");
			if (exMsg != null)
				sb.append(exMsg);

			AppContext.getViewManager().alert("网络访问失败，请检查网络状况或者稍后再试");
		} else {
			doUpdateUI(data);
		}
	}

	void continueByLogin(boolean bSuccess) {
		if (bSuccess) {
			// Clearing the buffer makes doPrepared rebuild the body from scratch. Otherwise new
			// parameters would be appended to the already closed JSON.
			sb = null;
			submit();
		} else {
			try {
				doHandleSuccess(cacheResult);
			} catch (Exception e) {
				e.printStackTrace();
				this.doHandleServerError();
			}
		}

	}

}
