/*
 * Hosts one web page in a WebView with a progress bar and bridges it to its HtmlSubPageView.
 * loadUrl stores the startup JSON and starts the load. When the page finishes, onPageFinished runs
 * fixScreenWidth, then initContext with the remote base address, then startup with that JSON. The
 * page calls back through the AndroidInterface object, whose action goes to the view. errorState
 * is shared by the error and finish callbacks, so a host-lookup failure skips the startup scripts
 * once.
 */
package com.solneren.android.prometheus.view.html;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.core.extend.ProgressWebView;

import org.json.JSONObject;

import java.io.File;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class HtmlSubPageUI extends BaseUI<HtmlSubPageView> {

	private ProgressBar progressbar;
	private ProgressWebView webView;

	// Startup JSON for the current page, replaced on every loadUrl and read when that page
	// finishes.
	private String json;
	private boolean errorState;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = (ProgressWebView) inflater.inflate(R.layout.html_view,
				container, false);
		progressbar = webView.getProgressbar();
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Exposes this object's @JavascriptInterface methods to page scripts as the global
		// AndroidInterface.
		webView.addJavascriptInterface(this, "AndroidInterface");
		webView.setWebViewClient(new WebViewClientImpl());
		webView.setWebChromeClient(new WebChromeClient());

		return webView;
	}

	public void loadUrl(String url, String json) {
		this.json = json;
		AppLog.i("JS", "webview: " + url);
		webView.loadUrl(url);
	}

	public void execute(String js) {
		AppLog.i("JS", "javascript: " + js);
		// Runs the script by loading a javascript: URL in the current page; any return value is
		// dropped.
		webView.loadUrl("javascript:" + js);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@JavascriptInterface
	public String action(String action, String json) {
		return manager.action(action, json);
	}

	private class WebViewClientImpl extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 本地页面和后台页面在此打开; 外站交给浏览器, 不带 AndroidInterface
			if (url.startsWith("file:") || url.startsWith(Config.remoteHttp()))
				view.loadUrl(url);
			else
				AppContext.goBrowser(url);
			// Returning true means the WebView never follows a link by itself; every URL goes
			// through the branch above.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			AppLog.v("HtmlSubPageUI", "errorCode:" + errorCode + " desc:"
					+ description + " url:" + failingUrl);
			// Only a failed host lookup switches to the error page; other error codes are just
			// logged.
			if (errorCode == ERROR_HOST_LOOKUP) {
				errorState = true;
				manager.showErrorPage();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The finish that follows a host-lookup failure only clears the flag, so the startup
			// scripts do not run against the failed page.
			if (errorState) {
				errorState = false;
			} else {
				execute("fixScreenWidth()");
				execute("initContext('" + Config.remoteHttp() + "')");
				// The JSON is quoted so the page gets it as one string argument, e.g.
				// startup("{\"a\":1}").
				execute("startup(" + JSONObject.quote(json) + ")");
				json.contains("productType");
			}
		}
	}

	private static final int REQUEST_UPLOAD_FILE_CODE = 1000;
	// Callback of the page's pending file input; set when the chooser opens and cleared after one
	// result is delivered.
	private ValueCallback<Uri> mUploadFile;

	private Intent createImagePickerIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_UPLOAD_FILE_CODE) {
			if (null == mUploadFile) {
				return;
			}
			// A cancelled chooser gives null data, and null is still delivered so the page's file
			// input is released.
			Uri result = data == null ? null : data.getData();
			if (result != null) {
				try {
					ContentResolver resolver = AppContext.getCurActivity()
							.getContentResolver();
					// Asks MediaStore for the file path behind the content URI; with no row or
					// column the lookup throws and lands in the catch.
					String[] file = { MediaStore.Images.Media.DATA };
					Cursor cursor = resolver.query(result, file, null, null,
							null);
					cursor.moveToFirst();
					int col_index = cursor.getColumnIndex(file[0]);
					String photoPath = cursor.getString(col_index);
					cursor.close();
					// 没有文件路径(如云端图片)时交回所选内容的地址
					if (photoPath != null) { // 文件路径
						result = Uri.fromFile(new File(photoPath));
					}
				} catch (Exception e) {
					Toast.makeText(AppContext.getContext(), "请选择正确的图片文件",
							Toast.LENGTH_LONG).show();
				}
			}
			mUploadFile.onReceiveValue(result);
			mUploadFile = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; a lower value shows it again if hidden and sets its level, so
			// a later load brings the bar back.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		// File chooser callbacks for <input type="file"> in the page
		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType, String capture) {
			openFileChooser(uploadFile);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType) {
			openFileChooser(uploadFile);
		}

		/**
		 * All overloads end here; only one upload is tracked, so a second chooser opened before
		 * the first returns replaces the stored callback.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			mUploadFile = uploadFile;
			startActivityForResult(
					Intent.createChooser(createImagePickerIntent(), "选择上传的图片"),
					REQUEST_UPLOAD_FILE_CODE);
		}
	}

}
