// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): base of the requests sent through IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
