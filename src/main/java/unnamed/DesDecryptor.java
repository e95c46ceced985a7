/*
 * Decrypts Base64 text with triple-DES (DESede, ECB mode, PKCS5 padding), using keys that the
 * static initializer fetches from the native JNIHelper. Both decrypt methods reuse one static
 * Cipher and re-initialize it on every call. They return an empty string on any failure, including
 * when the static setup failed and left the keys or the cipher null.
 */
package unnamed;

import com.lg.jni.JNIHelper;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesDecryptor {
	private static SecretKey key1 = null;// 加密解密用到的密钥

	private static SecretKey key2 = null;// 加密解密用到的密钥

	private static Cipher cipher = null;
	
	private static String keyBytes = "dddddd";

	static {


		try {
			keyBytes = JNIHelper.k("");
			// The key bytes come from the string in the platform default charset.
			key1 = new SecretKeySpec(keyBytes.getBytes(),
					"DESede");

			keyBytes = JNIHelper.kd("");
			key2 = new SecretKeySpec(keyBytes.getBytes(),
					"DESede");

			cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		} catch (Exception e) {

		}

	}

	public static String decrypt(String str) throws Exception {
		// 解密Base64编码的密文
		String result = "";

		try {
			byte[] input = Base64Decoder.decode(str);
			cipher.init(Cipher.DECRYPT_MODE, key1);
			byte[] cipherByte = cipher.doFinal(input);
			result = new String(cipherByte, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String decrypt(String str, int keyIndex) throws Exception {
		// 解密Base64编码的密文
		String result = "";

		try {
			SecretKey skey = null;
			byte[] input = Base64Decoder.decode(str);
			// Index 0 selects key1 and index 1 selects key2. Any other index leaves the key null,
			// so cipher.init throws, the exception is caught, and the result is empty.
			switch (keyIndex) {
			case 0:
				skey = key1;
				break;
			case 1:
				skey = key2;
				break;
			default:
				break;
			}
			cipher.init(Cipher.DECRYPT_MODE, skey);
			byte[] cipherByte = cipher.doFinal(input);
			result = new String(cipherByte, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
