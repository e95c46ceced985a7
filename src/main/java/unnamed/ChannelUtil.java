/*
 * Small app-wide helpers: the build's channel name from manifest meta-data, the external storage
 * root path, and whether a WxApi reports its app installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class ChannelUtil {

	// the market channel of the build (manifest meta-data UMENG_CHANNEL), or ""
	public static String getChannel(Context context) {
		// Any failure, such as the package not being found, ends in the empty string.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null)
				return info.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		return "";
	}

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isWxAppInstalled(WxApi api) {
		// A null api counts as not installed.
		return api != null && api.isWXAppInstalled();
	}
}
