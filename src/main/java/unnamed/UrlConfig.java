package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server hosts, from the asset urlconfig.properties shipped with the app.
 * api and pay hosts have no trailing slash, web and wap hosts have one;
 * patch_host serves the hot-patch lists; version is the UnionPay mode string. A system property urlconfig.KEY (e.g. urlconfig.api_host)
 * overrides the file's value, so that a run can point the app at a server on another port.
 */
public class UrlConfig {

	private static UrlConfig instance;

	private final Properties props = new Properties();

	// an unreadable file leaves every host null
	private UrlConfig(Context context) {
		try {
			InputStream in = context.getAssets().open("urlconfig.properties");
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil2.error("UrlConfig", "urlconfig.properties: " + e);
		}
	}

	private String get(String key) {
		return System.getProperty("urlconfig." + key, props.getProperty(key));
	}

	public static synchronized UrlConfig getInstance(Context context) {
		if (instance == null)
			instance = new UrlConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	public String getApiHost() {
		return get("api_host");
	}

	public String getWebHost() {
		return get("web_host");
	}

	public String getPayHost() {
		return get("pay_host");
	}

	public String getWapHost() {
		return get("wap_host");
	}

	public String getPatchHost() {
		return get("patch_host");
	}

	public String getVersion() {
		return get("version");
	}
}
