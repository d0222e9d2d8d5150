// Stand-in for the WeChat open SDK (com.tencent.mm.sdk). No WeChat app here: sendReq answers at once,
// as WeChat would, by starting the app's own entry activity (<package>.wxapi.WXPayEntryActivity for a
// PayReq, <package>.wxapi.WXEntryActivity otherwise) with the response in the intent, for handleIntent.
// A pay answers -1 (failed, so unpaid) and a share 0 (ok) unless a test has called setPayResult or
// setShareResult; such a setting holds for the next request of that kind only.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wxapi_errcode";
	private static final String EXTRA_TRANSACTION = "wxapi_transaction";

	private static final int PAY_DEFAULT = -1;
	private static final int SHARE_DEFAULT = BaseResp.ErrCode.ERR_OK;
	private static int payResult = PAY_DEFAULT;
	private static int shareResult = SHARE_DEFAULT;
	private static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored here; in the SDK, checkSignature makes it verify the
	 * installed WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Any non-empty id counts as registered, with no WeChat app involved.
				return id != null && id.length() > 0;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				boolean pay = req instanceof PayReq;
				Intent intent = new Intent().setClassName(context, context.getPackageName()
						+ (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				intent.putExtra(EXTRA_ERR_CODE, pay ? payResult : shareResult);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				if (pay) {
					payResult = PAY_DEFAULT;
				} else {
					shareResult = SHARE_DEFAULT;
				}
				context.startActivity(intent);
				return true;
			}
		};
	}

	/** Test hook: errCode the next pay answers (0 paid, -2 cancelled, else failed). */
	public static void setPayResult(int errCode) {
		payResult = errCode;
	}

	/** Test hook: errCode the next share answers (0 ok). */
	public static void setShareResult(int errCode) {
		shareResult = errCode;
	}

	/** Test hook: the last request sent (a PayReq or a SendMessageToWX.Req), or null. */
	public static BaseReq lastRequest() {
		return lastRequest;
	}
}
