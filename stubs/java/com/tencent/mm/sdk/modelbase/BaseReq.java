// Stand-in for the WeChat SDK (com.tencent.mm.sdk): base of the requests passed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
