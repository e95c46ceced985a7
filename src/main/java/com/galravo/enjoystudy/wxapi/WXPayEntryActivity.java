/*
 * Turns WeChat payment responses into app-wide broadcasts. Both onCreate and onNewIntent pass the
 * current intent to the api object, which reports back through onResp. For responses of type 5,
 * onResp decrements a counter shared on MyApplication and acts only on the last response: it sends
 * "wchat_success" or "wchat_fail" with a reason extra, then finishes.
 */
package com.galravo.enjoystudy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galravo.enjoystudy.base.MyApplication;

import unnamed.WxApiFactory;
import unnamed.WxApi;
import unnamed.WxEventHandler;
import unnamed.WxRequest;
import unnamed.WxResponse;
import unnamed.LogUtil2;

public class WXPayEntryActivity extends Activity implements
		WxEventHandler {

	private WxApi api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WxApiFactory.createWxApi(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(WxRequest req) {
	}

	@Override
	public void onResp(WxResponse resp) {
		if (resp.getType() == 5) {
			// While the shared count is above 1 the response only decrements it. For example, with
			// a count of 2 the first response leaves 1 and does nothing more, and the second
			// leaves 0 and broadcasts.
			if (MyApplication.getInstance().payCallbackCount > 1) {
				MyApplication.getInstance().payCallbackCount--;
			} else {
				MyApplication.getInstance().payCallbackCount--;
				if (resp.errCode == 0) {
					LogUtil2.debug("ccmWXPay", "ccmWXPaySuccess");
					Intent i = new Intent("wchat_success");
					sendBroadcast(i);
					finish();
				} else {
					LogUtil2.debug("ccmWXPay", "ccmWXPayFail");
					String reason = "微信支付失败";
					// Error code -2 replaces the generic failure text with the user-cancelled
					// text. Any other non-zero code keeps the generic text.
					if (resp.errCode == -2) {
						reason = "用户取消支付";
					}
					Intent i = new Intent("wchat_fail");
					i.putExtra("reason", reason);
					sendBroadcast(i);
					finish();

				}
			}

		}
	}
}
