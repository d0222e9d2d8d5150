/*
 * Checks two things in the shared HTTP library as the app's activity sets it up: whether the
 * client routes through a carrier proxy, which depends on the shadowed network state, and whether
 * the HTTP service completes a request on its workers. Both tests use the `stage` activity from
 * AppCase. The first changes the Wi-Fi state between two reads of proxy(). The second must start
 * the service before executeNow and shut it down afterwards.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnoro.android.common.http.HttpClientFactory;
import com.garnoro.android.common.http.HttpListener;
import com.garnoro.android.common.http.HttpRequest;
import com.garnoro.android.common.http.HttpService;

import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The common library's HTTP client and service, as the app's context sets them up. */
public class HttpClientTest extends AppCase {

	/**
	 * A new client is built on every call, so the result reflects the network info set just
	 * before. It is the client's default-proxy route parameter, or null when no proxy applies.
	 */
	private Object proxy() {
		return HttpClientFactory.createHttpClient(stage).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	@Test
	public void carrierWapProxyOnlyWithoutWifiConnection() {
		ConnectivityManager cm = (ConnectivityManager) stage.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		// The mobile network reports the cmwap access point. The two asserts below show that this
		// alone is not enough: a proxy appears only once Wi-Fi is not connected.
		shadowOf(mobile).setExtraInfo("cmwap");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// With Wi-Fi connected the client gets no proxy, even though mobile is on cmwap.
		assertNull(proxy());
		// Wi-Fi switched on but not connected: traffic goes through the carrier's proxy
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertEquals("10.0.0.172", ((HttpHost) proxy()).getHostName());
	}

	@Test
	public void executeNowWithWorkersStarted() {
		HttpService service = new HttpService();
		// The service is started before executeNow and shut down in the finally block, so its
		// threads stop even if execution throws.
		service.startup(stage, 2);
		// Every callback is empty and isHandleSelf returns false, so the service reads the
		// response itself; the outcome is read back from the request.
		HttpRequest request = HttpRequest.get(Config.resourceUpdate(), new HttpListener() {
			@Override
			public void onStartLoading() {
			}

			@Override
			public void onSuccess(HttpRequest request) {
			}

			@Override
			public void onFailed(HttpRequest request) {
			}

			@Override
			public boolean isHandleSelf(InputStream is, long contentLength) {
				return false;
			}
		});
		try {
			service.executeNow(request);
		} finally {
			service.shutdown();
		}
		// This is checked after shutdown, so executeNow must have finished the request before
		// returning.
		assertTrue(request.isSuccess());
	}
}
