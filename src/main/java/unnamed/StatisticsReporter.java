/*
 * Lazily created singleton that keeps a context and app id. On init it derives an MD5 hash of the
 * device identifier as uppercase hex. If the identifier is missing or hashing fails, appId is
 * reset to 0 and no hash is stored.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StatisticsReporter {

    private final String sdkVersion = "1.4";
    private final int channel = 0;
    private Context context;
    private long appId = 0;
    private String imeiHash;
    private final String productId = "100043";
    private int retryCount = 0;
    private boolean needReport = true;

    private static StatisticsReporter instance = null;

    private StatisticsReporter() {
    }

    /**
     * Creates the single instance on its first call and returns that same instance afterwards.
     */
    public static StatisticsReporter getInstance() {
        if (null == instance) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    /**
     * With a null context, the app id is still stored and the hash stays null.
     */
    public void init(Context context, long appid) {
        this.context = context;
        this.appId = appid;

        if (null != this.context) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (null == imei) {
                    // appId 0 marks that init failed because no device identifier was available.
                    this.appId = 0;
                    Log.e("StatisticsUtil", "imei unavailable");
                    return;
                }
                // The identifier is encoded as UTF-8 and hashed to 16 bytes, which toHex turns
                // into 32 characters.
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytesOfMessage = imei.getBytes("UTF-8");
                byte[] digestStr = md.digest(bytesOfMessage);
                this.imeiHash = toHex(digestStr);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                this.appId = 0;
                Log.e("StatisticsUtil", "md5 NoSuchAlgorithmException or imei error");
            }
        }
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void reportEvent(String url, int step) {
    }

    /**
     * Used to build output as Hex
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 将字节转码成16进制字符串
     */
    private String toHex(byte[] data) {
        // Each byte produces two hex characters, so the output length is twice the input length.
        final char[] out = new char[data.length << 1];

        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking with 240 before the unsigned shift keeps a negative byte in the range 0 to
            // 15. For example, byte -89 (0xA7) gives 160 >>> 4 = 10, which is 'A', and 15 & -89 =
            // 7, which is '7'.
            out[j++] = HEX_DIGITS[(240 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[15 & data[i]];
        }
        return new String(out);
    }

}
