// Stand-in for ShareSDK's WeChat-moments platform: no WeChat client, so a share ends in WechatClientNotExistException.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable shareError() {
		return new WechatClientNotExistException();
	}
}
