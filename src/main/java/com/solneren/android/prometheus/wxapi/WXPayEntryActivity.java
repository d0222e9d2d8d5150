/*
 * Starts WeChat payments and receives their results. The static pay stores the order in a static
 * field and sends a PayReq built from it. The SDK later opens this activity with the result, which
 * handleIntent passes to onResp. onResp turns the error code into a status and sends it, together
 * with the stored order id, as JSON to the current HtmlSubPageView. pay must run before the result
 * comes back, so that payItem is set.
 */
package com.solneren.android.prometheus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.WeixinPayItem;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	/**
	 * Static because pay() runs without an instance, while the result is handled later by an
	 * instance of this activity.
	 */
	private static WeixinPayItem payItem; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
	}
	public static void pay(Context context,WeixinPayItem item){
    	WXPayEntryActivity.payItem = item;
    	// The API object is created with the order's own app id, not the one used in onCreate.
    	IWXAPI api = WXAPIFactory.createWXAPI(context, item.getAppid());
		PayReq req = new PayReq();
		req.appId			= item.getAppid();
		req.partnerId		= item.getPartnerid();
		req.prepayId		= item.getPrepayid();
		req.packageValue	= item.getPackAge();
		req.nonceStr		= item.getNoncestr();
		req.timeStamp		= item.getTimestamp();
		req.sign			= item.getSign();
		api.sendReq(req);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setCurActivity(this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		String result = "false";
		// ERR_OK maps to "ok" and -2 maps to "cancel". Any other code maps to "false".
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "ok";
			break;
		case -2:
			result = "cancel";
			break;
		}
		// Logs the raw error code, not the mapped status.
		AppLog.v("WXEntryActivity", "支付结果:" + resp.errCode);
		finish();
		BaseView<?> curContent = AppContext.getViewManager().getContent();
		if(curContent instanceof HtmlSubPageView){
    		HtmlSubPageView subHtml = (HtmlSubPageView)curContent;
    		// For example, {"weixinPay":"cancel","orderId":"<id of payItem>"}.
    		String json = "{\"weixinPay\":\"" + result +"\",\"orderId\":\""+payItem.getOrderId()+"\"}";
        	AppLog.v("WXEntryActivity", "回调页面:" + json);
        	subHtml.callback(json);
    	}
	}
}
