/*
 * Builds the Apache HttpClient used by the HTTP layer. It uses HTTP/1.1 with expect-continue,
 * 30-second limits, and both plain and TLS schemes registered. When Wi-Fi is not connected, it
 * also sets a default proxy chosen from the mobile network's APN name. createHttpClient calls
 * enableSSL on the new client, then isWifiConnected, to decide whether to inspect the mobile APN
 * at all. Each call returns a fresh DefaultHttpClient, so clients made here never share cookies or
 * pooled connections.
 */
package com.garnoro.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory
{
	public static DefaultHttpClient createHttpClient(Context context)
	{
		// 设置组件参数, HTTP协议的版本,1.1/1.0/0.9
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(params, true);
		// The same 30000 ms applies three ways: waiting for a pooled connection from the
		// connection manager, establishing the socket, and waiting between reads. Any of them
		// expiring surfaces as an exception from client.execute.
		ConnManagerParams.setTimeout(params, 30000);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		
		DefaultHttpClient client = new DefaultHttpClient(params);
		
		// Registration failures are printed and swallowed inside enableSSL, so the client is
		// returned either way.
		enableSSL(client);
		
		// 如果是用移动网络，设置代理
    	if (!isWifiConnected(context)){
    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		// A missing mobile NetworkInfo gives a null APN. The constant-first equalsIgnoreCase
    		// calls then all return false, so no proxy is set.
    		String currentAPN = info != null ? info.getExtraInfo() : null;
    		if ("ctwap".equalsIgnoreCase(currentAPN)) { // 电信
    			HttpHost proxy = new HttpHost("10.0.0.200", 80);
    			// DEFAULT_PROXY routes every request of this client through that host. For this
    			// APN the credentials below are scoped to the same host and port for any realm,
    			// while the other two APNs get a proxy with no credentials.
    			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    			Credentials defaultcreds = new UsernamePasswordCredentials("ctwap@mycdma.cn", "vnet.mobi");
    			client.getCredentialsProvider().setCredentials(new AuthScope("10.0.0.200", 80, AuthScope.ANY_REALM), defaultcreds);   
    		}else if ("3gwap".equalsIgnoreCase(currentAPN)) { // 联通
    			HttpHost proxy = new HttpHost("10.0.0.172", 80);
    			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}else if ("cmwap".equalsIgnoreCase(currentAPN)) { // 移动
    			HttpHost proxy = new HttpHost("10.0.0.172", 80);
    			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
    	}
		
		return client;
	}
	
	/**
	 * Maps the http scheme to port 80 with plain sockets and https to port 443 with the default
	 * SSLSocketFactory in the client's scheme registry. It returns the same client it was given.
	 */
	private static HttpClient enableSSL(HttpClient httpclient)
	{
		// 同时启用安全的HTTPS协议
		try{
			httpclient.getConnectionManager().getSchemeRegistry().register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			
			// 注册SSLSocketFactory
			Scheme sche = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
			httpclient.getConnectionManager().getSchemeRegistry().register(sche);
		}catch(Exception e){
			e.printStackTrace();
		}
		return httpclient;
	}
	
	/**
	 * 是否有wifi连接
	 */
	public static boolean isWifiConnected(Context context)  
	{  
	    // A null context, or a device reporting no Wi-Fi NetworkInfo, counts as not connected.
	    if (context != null)  
	    {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	  
	        NetworkInfo mWiFiNetworkInfo = mConnectivityManager  
	                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	        if (mWiFiNetworkInfo != null)  
	        {  
	            return mWiFiNetworkInfo.isConnected();  
	        }  
	    }  
	    return false;  
	}
	
}
