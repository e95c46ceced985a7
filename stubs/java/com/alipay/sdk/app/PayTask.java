// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing): there is no Alipay here, so every
// payment is answered unpaid, status 6001 (the user cancelled); only a test may change the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	// the answer in the form "resultStatus={..};memo={..};result={..}" (tests alone set it through reflection)
	private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	// called on a worker thread; the real one blocks until the user has paid or left
	public String pay(String orderInfo, boolean showLoading) {
		return answer;
	}
}
