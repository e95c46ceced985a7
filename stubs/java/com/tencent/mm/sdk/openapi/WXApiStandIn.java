// Stand-in for the WeChat SDK's API object and the WeChat app behind it (billing): there is no WeChat here,
// so every pay request is answered unpaid (cancelled by the user); only a test may change the answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayResp;

import unnamed.WxApi;
import unnamed.WxEventHandler;
import unnamed.WxRequest;

public class WXApiStandIn implements WxApi {
	private static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";

	// errCode of every pay answer: -2, the user cancelled (tests alone set 0 through reflection)
	private static int payErrCode = -2;

	private final Context context;

	public WXApiStandIn(Context context, String appId) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	// WeChat answers a pay request by starting the app's wxapi.WXPayEntryActivity with the result
	@Override
	public boolean sendReq(WxRequest req) {
		if (req == null || req.getType() != 5) {
			return false;
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, payErrCode);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, WxEventHandler handler) {
		if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
		handler.onResp(resp);
		return true;
	}
}
