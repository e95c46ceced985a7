package unnamed;

/**
 * A request the app hands to WeChat through {@link WxApi#sendReq(WxRequest)}.
 */
public abstract class WxRequest {

	// the WeChat command this request asks for (5 = pay)
	public abstract int getType();
}
