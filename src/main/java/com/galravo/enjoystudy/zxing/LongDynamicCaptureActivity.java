/*
 * Reuses the camera scanner to log a session in by QR code. Only decoded text starting with "ent:"
 * is sent, as a GET with flag 1, and any other text shows a retry dialog. A status of 200 in
 * updateUi broadcasts close requests to two input screens, opens the success screen with the
 * studentId from the launch intent, and finishes.
 */
package com.galravo.enjoystudy.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.Result;
import unnamed.RequestNetworkProxy;
import unnamed.DialogUtils;
import unnamed.ActivityLauncher;
import unnamed.LogUtil2;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class LongDynamicCaptureActivity extends CaptureActivity {
	private long studentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent dataIntent = getIntent();
		String title = "";
		if (dataIntent != null) {
			title = dataIntent.getStringExtra("title");
			studentId = dataIntent.getLongExtra("studentId", 0L);
		}
		// The title falls back to the publish_long_dynamic string when the intent has none.
		if (StringUtil.isEmpty(title)) {
			title = getResources().getString(R.string.publish_long_dynamic);
		}

		setNaviHeadTitle(title);
		TextView tvTip = (TextView) findViewById(R.id.tipText);
		int col1 = 0xffBBBBBB;
		// "%X" of 0xffBBBBBB gives "FFBBBBBB", and substring(2) drops the alpha to leave "BBBBBB"
		// for the HTML font colour.
		String hex1 = String.format("%X", col1).substring(2);
		int col2 = 0xff7CDC42;
		String hex2 = String.format("%X", col2).substring(2);
		Spanned sp = Html
				.fromHtml(String.format(
						"<font color=\"#%s\">使用电脑打开 </font><font color=\"#%s\">dt.tutorapp.example </font><br><font color=\"#%s\">扫一扫即可编辑并发布长动态</font>",
						hex1, hex2, hex1));
		tvTip.setText(sp);

	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		// The click is logged with type "1", the keyboard is hidden, and the activity finishes
		// without calling the parent handler.
		StaticLogUtils.logEventWithParam(this, "qr_code", "back_click","type", "1");
		hideSoftInput();
		finish();
	}

	/**
	 * Because both methods are private, this does not override the parent's initViews. The
	 * parent's onCreate still calls its own empty version, and this one runs only from
	 * handleDecode.
	 */
	private void initViews() {
		DialogUtils.showCustomDialog(LongDynamicCaptureActivity.this, "提示",
				"无法识别，请重试", "", "知道了", "", true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, null);
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode)
			throws NumberFormatException {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String recode = fixEncoding(result.toString());
		LogUtil2.debug("###", "recode=" + recode);

		if (!TextUtils.isEmpty(recode) && recode.startsWith("ent:")) {
			loginWithSession(recode);
		} else {
			initViews();
		}
	}

	/**
	 * 二维码扫描的登陆
	 */
	public void loginWithSession(String textData) {
		showProgressBar();
		// The proxy is created lazily and reused on later scans.
		if (mRequestNetworkProxy == null) {
			mRequestNetworkProxy = new RequestNetworkProxy(
					LongDynamicCaptureActivity.this);
		}

		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = host + "/v3/teacher/user/qrcodelogin";

		// The full scanned text, including its "ent:" prefix, is sent as the parameter value.
		bundle.putString("json_prefixsessionID", "" + textData);
		mRequestNetworkProxy.requestGet(url, 1, bundle, null, handler);
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean isCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, isCache);
		if (!TextUtils.isEmpty(jsonResult)) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				switch (flag) {
				case 1:
					// On a non-200 status the server message is shown and the scanner stays open
					// for another try.
					if (json.optInt("status") == 200) {
						onLoginSuccess();
					} else {
						showToast(json.optString("message"));
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 扫码登陆成功
	 */
	private void onLoginSuccess() {
		sendBroadcast(new Intent("closeNewHoneyInputActivity"));
		sendBroadcast(new Intent("closeDynamicInputActivity"));
		ActivityLauncher.openLongDynamicCaptureSuccess(this, studentId);
		finish();
	}
}
