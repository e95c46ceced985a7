package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.SinaTokenVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes a weibo share login for a web page: after WebViewShareAuthActivity has left the OAuth code in
 * MyApplication.authCode, requestAccessToken trades it for a token (the host's result flag 4 comes back to
 * handleTokenResponse), which is kept where MyApplication loads it at start. Results of flag 5 are shares.
 */
public class ShareHelper {

	private static final String TAG = "ShareHelper";

	/** Result flags the hosts route back to this helper. */
	public static final int FLAG_TOKEN = 4;
	public static final int FLAG_SHARE = 5;

	/** The platform codes of WebViewShareAuthActivity's "share_plantform". */
	public static final int PLATFORM_SINA = 0;
	public static final int PLATFORM_TENCENT = 10;

	// The OAuth apps behind the authorize pages of WebViewShareAuthActivity (placeholders there too).
	private static final String SINA_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
	private static final String SINA_CLIENT_ID = "YOUR_WEIBO_CLIENT_ID";
	private static final String SINA_CLIENT_SECRET = "YOUR_WEIBO_CLIENT_SECRET";
	private static final String SINA_REDIRECT_URI = "http://auth-redirect.example";
	private static final String TENCENT_TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";
	private static final String TENCENT_CLIENT_ID = "YOUR_QQ_WEIBO_CLIENT_ID";
	private static final String TENCENT_CLIENT_SECRET = "YOUR_QQ_WEIBO_CLIENT_SECRET";
	private static final String TENCENT_REDIRECT_URI = "http://auth-redirect.example/m/";

	private final Activity activity;
	public int platform = PLATFORM_SINA;
	// While set, the host shows its progress bar until the reply comes (the hosts hide it in updateUi).
	private boolean requestPending;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void setRequestPending(boolean requestPending) {
		this.requestPending = requestPending;
	}

	public void requestAccessToken() {
		String code = MyApplication.getInstance().authCode;
		if (TextUtils.isEmpty(code) || !(activity instanceof BaseActivity)) {
			LogUtil2.error(TAG, "no auth code or host for the token request");
			return;
		}
		BaseActivity host = (BaseActivity) activity;
		boolean tencent = platform == PLATFORM_TENCENT;
		Bundle params = new Bundle();
		params.putString("client_id", tencent ? TENCENT_CLIENT_ID : SINA_CLIENT_ID);
		params.putString("client_secret", tencent ? TENCENT_CLIENT_SECRET : SINA_CLIENT_SECRET);
		params.putString("grant_type", "authorization_code");
		params.putString("code", code);
		params.putString("redirect_uri", tencent ? TENCENT_REDIRECT_URI : SINA_REDIRECT_URI);
		if (requestPending) {
			host.showProgressBar();
		}
		RequestNetworkProxy request = new RequestNetworkProxy(host);
		request.setNeedAttachedAuthId(false);
		request.requestPost(tencent ? TENCENT_TOKEN_URL : SINA_TOKEN_URL, FLAG_TOKEN, params, null,
				host.getDefaultNetworkHandler());
	}

	public void handleTokenResponse(String json) {
		JSONObject result = parse(json);
		String token = result != null ? result.optString("access_token") : null;
		if (TextUtils.isEmpty(token)) {
			LogUtil2.error(TAG, "token reply without access_token: " + json);
			Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
			return;
		}
		MyApplication app = MyApplication.getInstance();
		boolean tencent = platform == PLATFORM_TENCENT;
		SinaTokenVO vo = new SinaTokenVO();
		vo.access_token = token;
		vo.expires_in = result.optString("expires_in");
		vo.uid = result.optString(tencent ? "openid" : "uid");
		if (tencent) {
			app.tencentToken = vo;
		} else {
			app.sinaToken = vo;
		}
		// The keys MyApplication reads the tokens back from at start.
		CacheUtils.saveToken(app, tencent ? "tencent_token" : "sina_token", token);
		Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
	}

	public void handleShareResult(String json) {
		JSONObject result = parse(json);
		// A weibo error reply carries error/error_code; a tencent one a non-zero ret.
		boolean ok = result != null && !result.has("error") && !result.has("error_code")
				&& result.optInt("ret", 0) == 0;
		if (ok) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil2.error(TAG, "share failed: " + json);
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	private static JSONObject parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
