// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the response handed to onResp.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
