package unnamed;

/**
 * WeChat's answer to a {@link WxRequest}, handed to {@link WxEventHandler#onResp(WxResponse)}.
 */
public abstract class WxResponse {
	// 0 done, -2 cancelled by the user, other values failed
	public int errCode;

	// the command answered (5 = pay)
	public abstract int getType();
}
