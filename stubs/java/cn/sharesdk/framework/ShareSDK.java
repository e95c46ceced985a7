// Stand-in for ShareSDK's entry class: there is no share service here, so nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context != null ? context.getApplicationContext() : null;
	}

	/** For the app's share helper: the platform of one of the NAME constants, or null. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		}
		return null;
	}
}
