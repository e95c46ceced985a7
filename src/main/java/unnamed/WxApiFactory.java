/*
 * Builds the WxApi that the app uses, from a context and an optional app id.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXApiStandIn;

public class WxApiFactory {

	public static WxApi createWxApi(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}
}
