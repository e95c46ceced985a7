// Stand-in for ShareSDK's WeChat platform: no WeChat client, so a share ends in WechatClientNotExistException.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable shareError() {
		return new WechatClientNotExistException();
	}
}
