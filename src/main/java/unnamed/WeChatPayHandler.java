/*
 * Turns the payment JSON from the server into a WeChat PayReq and sends it, then waits for the
 * answer as a broadcast with the action wchat_success or wchat_fail. The receiver unregisters
 * itself on the first answer and maps it onto the Alipay-style status strings resultStatus={9000}
 * or {4000}, so the callback gets the same shape from either channel. Any exception while parsing,
 * registering or sending unregisters the receiver if it was registered and reports a failure with
 * status 4000.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.galravo.enjoystudy.vo.PayResultVO;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class WeChatPayHandler extends PayHandler {

	private WxApi api;

	public WeChatPayHandler(Context context, PayCallback callback) {
		super(context, callback);
		// Created without an app id. doPay registers the app id that comes with each order.
		api = WxApiFactory.createWxApi(context, null);
	}

	@Override
	protected boolean isPayable() {
		// Payment is offered only when the WeChat app is installed.
		return ChannelUtil.isWxAppInstalled(api);
	}

	// WeChat answers WXPayEntryActivity, which broadcasts wchat_success / wchat_fail (with a reason)
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Unregisters first, so one registration serves exactly one payment answer.
			context.unregisterReceiver(this);
			boolean paid = "wchat_success".equals(intent.getAction());
			// the same status form as Alipay's, so callers read one PayResult
			String status = paid ? "resultStatus={9000}" : "resultStatus={4000}";
			PayResult result = new PayResult(status);
			// The message is looked up by the status parsed from the string, for example "9000".
			// On a failure a reason extra, if present, replaces it.
			String message = PayResult.resultMessages.get(result.resultStatus);
			if (!paid && intent.getStringExtra("reason") != null) {
				message = intent.getStringExtra("reason");
			}
			if (callback != null) {
				callback.onPayEnd(result.isSuccess(), status, message);
			}
		}
	};

	// order: the payModel JSON the server returned for a WeChat payment
	@Override
	public void doPay(String order) {
		// Tells the catch block whether to unregister. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		boolean registered = false;
		try {
			LogUtil2.info("WeChatPay", order);
			PayResultVO payModel = PayResultVO.buildFromJson(new JSONObject(order));
			PayReq req = new PayReq();
			req.appId = payModel.appId;
			req.partnerId = payModel.partnerId;
			req.prepayId = payModel.prepayId;
			req.nonceStr = payModel.nonceStr;
			req.timeStamp = payModel.timeStamp;
			req.packageValue = payModel.packageValue;
			req.sign = payModel.sign;
			// The app id from the order is registered before the request is sent.
			api.registerApp(req.appId);

			IntentFilter filter = new IntentFilter();
			filter.addAction("wchat_success");
			filter.addAction("wchat_fail");
			// From Android 13 the receiver is registered as not exported, so broadcasts from other
			// apps are not delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(resultReceiver, filter);
			}
			registered = true;
			// a refused request brings no answer, so it ends here like a thrown one
			if (!api.sendReq(req)) {
				throw new IllegalStateException("WeChat refused the pay request");
			}
		} catch (Exception e) {
			if (registered) {
				context.unregisterReceiver(resultReceiver);
			}
			LogUtil2.error("WeChatPay", e.getMessage());
			Toast.makeText(context, "Failure calling remote service", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				// The same failure shape that the receiver produces for wchat_fail.
				callback.onPayEnd(false, "resultStatus={4000}", PayResult.resultMessages.get("4000"));
			}
		}
	}
}
