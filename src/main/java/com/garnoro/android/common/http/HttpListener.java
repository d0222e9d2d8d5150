/*
 * Callbacks that HttpRequest.execute makes on its own thread; isHandleSelf may take over a 200
 * response stream.
 */
package com.garnoro.android.common.http;

import java.io.InputStream;

public interface HttpListener
{
	void onStartLoading();
	void onSuccess(HttpRequest request);
	void onFailed(HttpRequest request);
	boolean isHandleSelf(InputStream is, long contentLength);
}
