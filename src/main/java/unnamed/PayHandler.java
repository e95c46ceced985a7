/*
 * Base for payment handlers: pay runs doPay only when the context, cast to Activity, is not
 * finishing and isPayable is true, which by default it is not, so a subclass must override it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class PayHandler {
	public Context context;
	public PayCallback callback;

	public PayHandler(Context context, PayCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	protected boolean isPayable() {
		return false;
	}

	protected abstract void doPay(String order);

	public final void pay(String order) {
		if (isActivityAlive() && isPayable()) {
			doPay(order);
		}
	}

	protected String buildOrderInfo(String goodsName, String totalFee) {
		return null;
	}

	protected boolean isActivityAlive() {
		Activity mActivity = (Activity) context;
		return !mActivity.isFinishing();
	}
}
