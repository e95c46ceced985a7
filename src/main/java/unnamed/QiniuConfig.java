package unnamed;

import android.content.Context;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * Qiniu settings. Upload tokens come from the app's server (/v3/common/qiniu/*); the keys for a
 * locally signed token are not part of this source, so they are empty and local signing fails
 * with AuthException. Uploads go to the api host of UrlConfig, the server the app is configured for.
 */
public class QiniuConfig {
	public static final String ACCESS_KEY = "";
	public static final String SECRET_KEY = "";

	/** The app's api host (UrlConfig); null when it has none. */
	public static String getUploadHost(Context context) {
		return UrlConfig.getInstance(context).getApiHost();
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
