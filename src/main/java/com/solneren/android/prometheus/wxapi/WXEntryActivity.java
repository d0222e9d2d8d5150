/*
 * Activity that shares to the WeChat SDK or by SMS, and that receives the SDK's share responses.
 * When started with a type extra of 0, 1 or 2, it sends at once and finishes. A response from the
 * SDK arrives through handleIntent, in onCreate or onNewIntent, and is passed to onResp. onResp
 * then reports success as JSON to the current HtmlSubPageView, if that is what is on screen.
 */
package com.solneren.android.prometheus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.util.FileUtil;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信
 **/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private Context context;
	private String title;
	private String content;
	private String url;
	private String iconUrl;
	/**
	 * For values 0 and 1 this number is also used directly as the SDK scene in sendToWx.
	 */
	private int type;// 0 微信好友,1 朋友圈,2 短信

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Handled before the share extras are read. When the intent carries an SDK response,
		// onResp runs here.
		api.handleIntent(getIntent(), this);
		this.title = getIntent().getStringExtra("title");
		this.content = getIntent().getStringExtra("content");
		this.url = getIntent().getStringExtra("url");
		this.iconUrl = getIntent().getStringExtra("iconUrl");
		// The default of 100 matches no case, so the activity does not send anything and stays
		// open.
		this.type = getIntent().getIntExtra("type", 100);
		switch (type) {
		case 0:
			sendToWx();
			finish();
			break;
		case 1:
			sendToWx();
			finish();
			break;
		case 2:
			sendSMS();
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setCurActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "false";
		// Only ERR_OK yields "true". Every other error code is reported as "false".
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "true";
			break;
		}
		AppLog.v("WXEntryActivity", "分享结果:" + result);
		// The activity is finished first; the callback goes to whichever view the view manager
		// reports as current.
		finish();
		BaseView<?> curContent = AppContext.getViewManager().getContent();
		if (curContent instanceof HtmlSubPageView) {
			HtmlSubPageView subHtml = (HtmlSubPageView) curContent;
			// For example, {"ok":"true"}.
			String json = "{\"ok\":\"" + result + "\"}";
			AppLog.v("WXEntryActivity", "回调页面:" + json);
			subHtml.callback(json);
		}
	}

	public void sendToWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline shares use the content as the title, and friend shares use the title. Any other
		// scene sets no title.
		if (type == SendMessageToWX.Req.WXSceneTimeline) {
			msg.title = content;
		} else if (type == SendMessageToWX.Req.WXSceneSession) {
			msg.title = title;
		}
		msg.description = content;
		Bitmap thumb = null;
		// A non-empty iconUrl is loaded as the thumbnail. Otherwise the bundled 72-pixel icon is
		// used.
		if (iconUrl != null && iconUrl.length() > 0) {
			thumb = Config.loadBitmap(this.context, iconUrl);
		} else {
			thumb = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.icon_72);
		}
		msg.thumbData = FileUtil.Bitmap2Bytes(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	public void sendSMS() {
		// Changes the field itself, so the text is appended again each time this is called.
		this.content += "下载生财有鹿：http://download.example/";
		// "smsto:" names no recipient, so the user picks one in the SMS app.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", this.content);
		((Activity) context).startActivityForResult(intent,
				1002);

	}

	/**
	 * If type is null, the id is just the timestamp.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
