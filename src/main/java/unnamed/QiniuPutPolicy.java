package unnamed;

import com.galravo.enjoystudy.qiniu.AuthException;
import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qiniu upload policy for one bucket, valid for an hour; createToken signs it into an upload
 * token "sign:encodedPolicy".
 */
public class QiniuPutPolicy {
	public final String scope;
	public long expires = 3600;

	public QiniuPutPolicy(String scope) {
		this.scope = scope;
	}

	public String createToken(QiniuMac mac) throws AuthException, JSONException {
		JSONObject policy = new JSONObject();
		policy.put("scope", scope);
		policy.put("deadline", System.currentTimeMillis() / 1000 + expires);
		String encoded = UrlSafeBase64.encodeToString(policy.toString());
		return mac.sign(encoded) + ":" + encoded;
	}
}
