/*
 * Describes one GET or POST, runs it synchronously on a given client, and keeps the outcome for
 * the listener to read. execute calls onStartLoading, then doGet or doPost, both of which hand the
 * response to parseResponse. Afterwards exactly one of onSuccess or onFailed receives this object.
 * Only status 200 counts as success, and a 200 body is either read into responseBytes or left to
 * the listener through isHandleSelf.
 */
package com.garnoro.android.common.http;

import android.util.Log;

import com.garnoro.android.common.TypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest
{
	private static final String TAG = "http";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public static final Charset GB2312 = Charset.forName("GB2312");
	
	// 参数
	private HttpListener listener;
	private String url;
	private Map<String, String> params;
	private boolean isGet;
	// 请求结果
	private byte[] responseBytes;
	private int responseStatus;
	private boolean success;
	private String exceptionMessage = "";
	
	public static HttpRequest get(String url, HttpListener listener)
	{
		HttpRequest request = new HttpRequest();
		request.isGet = true;
		request.url = url;
		request.listener = listener;
		return request;
	}
	
	public static HttpRequest post(String url, Map<String, String> params, HttpListener listener)
	{
		HttpRequest request = new HttpRequest();
		request.isGet = false;
		request.url = url;
		request.params = params;
		request.listener = listener;
		return request;
	}
	
	private HttpRequest()
	{
		
	}
	
	public byte[] getResponseBytes()
	{
		return responseBytes;
	}
	
	/**
	 * Decodes as UTF-8. responseBytes is null after a failure or when the listener took the
	 * stream, so call this only after a success the listener did not handle itself.
	 */
	public String getResponseString()
	{
		return new String(responseBytes, UTF8);
	}
	
	public int getResponseStatus()
	{
		return responseStatus;
	}
	
	public String getExceptionMessage()
	{
		return exceptionMessage;
	}
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public void execute(HttpClient client)
	{
		Log.v(TAG, url);
		
		listener.onStartLoading();
		
		if (isGet)
		{
			doGet(client);
		}
		else
		{
			doPost(client);
		}
		
		if (isSuccess())
		{
			listener.onSuccess(this);
		}
		else
		{
			listener.onFailed(this);
		}
		// Clearing the listener drops the reference once the callbacks are done; a second execute
		// on the same object would find it null.
		listener = null;
	}
	
	private void doGet(HttpClient client)
	{
		HttpGet method = new HttpGet(url);
		try
		{
			HttpResponse response = client.execute(method);
			parseResponse(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Host lookup failures leave exceptionMessage at its previous value, initially the
			// empty string, while other exceptions store their toString. success stays false in
			// both cases, so onFailed runs.
			if(!e.toString().contains("UnknownHostException")) {
				exceptionMessage = e.toString();
			}
		}
	}
	
	private void doPost(HttpClient client)
	{
		HttpPost method = new HttpPost(url);
		try
		{
			// params must be non-null for a POST, because encodeParams iterates it directly.
			method.setEntity(encodeParams());
			method.setHeader("protocetd", "YOUR_PROTOCOL_TOKEN");
			HttpResponse response = client.execute(method);
			parseResponse(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			if(!e.toString().contains("UnknownHostException")) {
				exceptionMessage = e.toString();
			}
		}
	}

	private void parseResponse(HttpResponse response) throws IOException
	{
		StatusLine status = response.getStatusLine();
		Log.v(TAG, status.toString());
		
		responseStatus = status.getStatusCode();
		Log.v(TAG, "status:" + status.getReasonPhrase());
		// Any other code, including other 2xx values such as 204, is treated as failure and no
		// body is read.
		success = (status.getStatusCode() == HttpStatus.SC_OK);
		if(success) 
		{
			HttpEntity entity = response.getEntity();
			Log.v(TAG, entity.toString());
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			// contentLength is -1 when the entity does not declare a length. Returning true means
			// the listener consumed the stream, and responseBytes stays null.
			if(!listener.isHandleSelf(is, length))
			{
				responseBytes = TypeUtil.getBytesFromInputStream(is);
			}
		}
		else
		{
			Log.e(TAG, "http connection failed! status= "+ status.getStatusCode());
		}
	}

	private HttpEntity encodeParams() throws UnsupportedEncodingException
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Pairs follow the map's iteration order and are form-encoded as UTF-8. For example, a map
		// iterating a=1 then b=x y becomes a=1&b=x+y.
		return new UrlEncodedFormEntity(pairs, "utf-8");
	}

}
