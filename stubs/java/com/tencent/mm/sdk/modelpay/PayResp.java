// Stand-in for the WeChat SDK's answer to a PayReq (errCode 0 paid, -2 cancelled).
package com.tencent.mm.sdk.modelpay;

import unnamed.WxResponse;

public class PayResp extends WxResponse {

	@Override
	public int getType() {
		return 5;
	}
}
