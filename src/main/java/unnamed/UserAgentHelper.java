/*
 * Joins the given name, the package's versionName and the platform release into one string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * User-Agent for the player's HTTP requests: "appName/versionName (Linux;Android release)".
 */
public class UserAgentHelper {

	public static String getUserAgent(Context context, String applicationName) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup puts "?" in place of the version.
			versionName = "?";
		}
		// A null versionName prints as "null" through string concatenation.
		return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
