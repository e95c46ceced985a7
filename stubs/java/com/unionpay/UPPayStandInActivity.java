// Stand-in for the UnionPay plugin's pay screen (billing): returns at once with pay_result "cancel",
// the user cancelled; only a test may change the answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {
	// "success", "fail" or "cancel" (tests alone set another through reflection)
	private static String answer = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
