/*
 * Sends share content either inside the app, by starting ForwardActivity with a ShareVO and an
 * onEvent flag in the intent, or through ShareSDK, where each platform method fills
 * Platform.ShareParams differently and a common helper looks the platform up by name and shares
 * with the caller's listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.galravo.enjoystudy.activity.message.ForwardActivity;
import com.galravo.enjoystudy.vo.ShareVO;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Sends a share: to a chat inside the app (ForwardActivity picks the conversation) or through ShareSDK to
 * WeChat, QQ or QZone, whose outcome comes back to the listener.
 */
public class ShareUtils {

	/** onEvent: ForwardActivity logs its page events for this share. */
	public static void shareToChat(Activity activity, ShareVO vo, boolean onEvent) {
		Intent intent = new Intent(activity, ForwardActivity.class);
		intent.putExtra("shareContent", vo);
		intent.putExtra("onEvent", onEvent);
		activity.startActivity(intent);
	}

	/** platformName is Wechat.NAME or WechatMoments.NAME; shareType is ShareSDK's content kind. */
	public static void shareToWechat(Activity activity, String platformName, String title, String text,
			int shareType, String imageUrl, String url, PlatformActionListener listener) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setShareType(shareType);
		params.setImageUrl(imageUrl);
		// WeChat carries the link as url, whereas the QQ and QZone methods set it as the title
		// link.
		params.setUrl(url);
		share(activity, platformName, params, listener);
	}

	public static void shareToQQ(Activity activity, String platformName, String title, String text,
			String imageUrl, String url, PlatformActionListener listener) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(url);
		params.setText(text);
		params.setImageUrl(imageUrl);
		share(activity, platformName, params, listener);
	}

	public static void shareToQZone(Activity activity, String platformName, String title, String text,
			String imageUrl, String url, String site, String siteUrl, PlatformActionListener listener) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(url);
		params.setText(text);
		params.setImageUrl(imageUrl);
		// Only QZone also gets the site name and its address.
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		share(activity, platformName, params, listener);
	}

	private static void share(Activity activity, String platformName, Platform.ShareParams params,
			PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(platformName);
		// An unknown platform name is logged and dropped, so the listener gets no callback at all.
		if (platform == null) {
			LogUtil2.error("ShareUtils", "unknown share platform " + platformName);
			return;
		}
		// The listener is set before share so that the result of this share reaches it.
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
}
