package unnamed;

import android.content.Intent;

/**
 * The app's handle on WeChat: send requests and read the answers that come back in an Intent.
 */
public interface WxApi {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(WxRequest req);

	// reads WeChat's answer out of the intent and hands it to the handler; false if the intent holds none
	boolean handleIntent(Intent intent, WxEventHandler handler);
}
