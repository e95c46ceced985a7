// Stand-in for the WeChat SDK's pay request com.tencent.mm.sdk.modelpay.PayReq (the order the server signed).
package com.tencent.mm.sdk.modelpay;

import unnamed.WxRequest;

public class PayReq extends WxRequest {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
