/*
 * Holds a Qiniu key pair and signs text with HMAC-SHA1 under the secret key, returning the access
 * key, a colon and the URL-safe Base64 of the digest.
 */
package unnamed;

import com.galravo.enjoystudy.qiniu.AuthException;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Qiniu access/secret key pair; signs data with HMAC-SHA1 as "accessKey:urlsafeBase64(sign)".
 */
public class QiniuMac {
	public final String accessKey;
	public final String secretKey;

	public QiniuMac(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	public String sign(String data) throws AuthException {
		// A null or empty key throws before any crypto work, so no signature is built with a blank
		// key.
		if (accessKey == null || accessKey.length() == 0 || secretKey == null || secretKey.length() == 0) {
			throw new AuthException("access key or secret key is empty");
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// Key and data are both taken as UTF-8 bytes.
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
			return accessKey + ":" + UrlSafeBase64.encodeToString(digest);
		} catch (UnsupportedEncodingException e) {
			throw new AuthException("sign failed", e);
		} catch (java.security.GeneralSecurityException e) {
			throw new AuthException("sign failed", e);
		}
	}
}
