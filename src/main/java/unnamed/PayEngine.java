/*
 * Single entry point that dispatches a payment by type: 0 goes to AliPayHandler, 1 to
 * WeChatPayHandler, and any other value does nothing. Each call builds a fresh handler with the
 * given context and callback, stores it in a static field and calls its pay method, which checks
 * the activity and payability before paying.
 */
package unnamed;

import android.content.Context;

public class PayEngine {
	private static String TAG = "PayEngine";
	private static PayEngine instance;

	private volatile static AliPayHandler alipayHandler = null;
	private volatile static WeChatPayHandler weChatHandler = null;

	private PayEngine() {
		
	}
	
	public static PayEngine getInstance() {
		if (instance == null) {
			instance = new PayEngine();
		}
		return instance;
	}

	public synchronized void pay(Context context, int payType, String order, PayCallback callback) {
		switch (payType) {
		case 0: // 支付宝支付
			createAliPayHandler(context, callback).pay(order);
			break;
		case 1: // 微信支付
			createWeChatHandler(context, callback).pay(order);
			break;
		default:
			break;
		}
	}

	private synchronized AliPayHandler createAliPayHandler(Context context, PayCallback callback) {
		alipayHandler = new AliPayHandler(context,callback);
		return alipayHandler;
		
	}

	private synchronized WeChatPayHandler createWeChatHandler(Context context, PayCallback callback) {
		weChatHandler = new WeChatPayHandler(context,callback);
		return weChatHandler;
	}
}
