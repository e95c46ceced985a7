/*
 * Shows the page after a successful QR login. The hardware back key and the navigation button both
 * go through onBackPressed. That method opens the user's dynamics list with type 1 when a positive
 * studentId came from the launch intent, then finishes.
 */
package com.galravo.enjoystudy.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.ActivityLauncher;

/**
 * 二维码扫描长动态登陆成功页面
 */
public class LongDynamicCaptureSuccessActivity extends BaseActivity {
	private long studentId;

	@Override
	public void onCreate(final Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.activity_capture_success);

		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			studentId = dataIntent.getLongExtra("studentId", 0L);
		}
		setNaviHeadTitle(R.string.publish_long_dynamic);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// studentId stays 0 when the extra is missing, so the page just closes.
		if (studentId > 0) {
			ActivityLauncher.openUserDynamicsWithType(this, studentId, 1);
		}
		finish();
	}
}
