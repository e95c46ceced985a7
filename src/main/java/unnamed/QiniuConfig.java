package unnamed;

import android.content.Context;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Qiniu settings. Upload tokens come from the app's server (/v3/common/qiniu/*); the keys for a
 * locally signed token are not part of this source, so they are empty and local signing fails
 * with AuthException. The upload host is read from assets/urlconfig.properties ("upload_host",
 * else "api_host"), so uploads go to the server the app is configured for.
 */
public class QiniuConfig {
	public static final String ACCESS_KEY = "";
	public static final String SECRET_KEY = "";

	private static final String CONFIG_ASSET = "urlconfig.properties";

	/** Null when the asset has neither key. */
	public static String getUploadHost(Context context) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_ASSET);
			props.load(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		String host = props.getProperty("upload_host", props.getProperty("api_host", "")).trim();
		return host.length() == 0 ? null : host;
	}

	/** An UploadManager that posts to the configured upload host (the SDK's own host if none). */
	public static UploadManager createUploadManager(Context context) {
		String host = getUploadHost(context);
		if (host == null) {
			return new UploadManager();
		}
		ServiceAddress address = new ServiceAddress(host);
		Configuration config = new Configuration.Builder().zone(new Zone(address, address)).build();
		return new UploadManager(config);
	}
}
