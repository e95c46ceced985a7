package unnamed;

import android.util.Base64;

import com.lg.jni.JNIHelper;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests and encrypts passwords. The keys and the request signature come from the
 * native library (JNIHelper); without it a request goes out with an empty sign or password.
 */
public class CryptoUtils {

	// password: DESede with the library's first key, Base64, the counterpart of DesDecryptor
	public static String encrypt(String text) {
		if (text == null)
			return null;
		try {
			SecretKeySpec key = new SecretKeySpec(JNIHelper.k("").getBytes(), "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Throwable e) {
			LogUtil2.error("CryptoUtils", "encrypt: " + e);
			return "";
		}
	}

	// signature of the request text, by the native library
	public static String signWithJni(String text) {
		try {
			return JNIHelper.s(text);
		} catch (Throwable e) {
			LogUtil2.error("CryptoUtils", "signWithJni: " + e);
			return "";
		}
	}

	// lower-case hex MD5 of the UTF-8 text
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			LogUtil2.error("CryptoUtils", "md5: " + e);
			return "";
		}
	}
}
