// Stand-in for the UnionPay plugin's com.unionpay.UPPayAssistEx (billing): opens UPPayStandInActivity,
// which answers unpaid ("cancel") through the caller's onActivityResult, as the plugin does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, UPPayStandInActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
