package unnamed;

/**
 * Receives what WeChat sends back to the app (see WXPayEntryActivity).
 */
public interface WxEventHandler {

	void onReq(WxRequest req);

	void onResp(WxResponse resp);
}
