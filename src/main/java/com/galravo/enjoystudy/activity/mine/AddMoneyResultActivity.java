/*
 * Shows the outcome of a recharge using the result code, amount, reward flag and link passed in
 * the launching intent. A success result also broadcasts a user-data update. A reward dialog
 * appears when showReward is 1 and a link is present. onAccountClick opens AccountActivity.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.DialogUtils;
import unnamed.StringUtil;

/**
 * 充值结果
 */
public class AddMoneyResultActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmoney_result);
		showResult();
	}

	private void showResult() {
		final Intent data = getIntent();
		// Missing extras fall back to defaults: result 0 takes the failure branch and money 0 is
		// shown as "0.0元".
		int result = data.getIntExtra("result", 0);
		double money = data.getDoubleExtra("money", 0);
		int showReward = getIntent().getIntExtra("showReward", 0);
		String linkUrl = getIntent().getStringExtra("linkUrl");
		ImageView iv_payResult = (ImageView) findViewById(R.id.iv_payResult);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_result = (TextView) findViewById(R.id.tv_result);
		if (result == 1) { // 支付成功
			// Only result 1 counts as success, and only then is the user-data update broadcast
			// with send_type 10.
			sendBroadcast(new Intent("intent.action.update_userdata").putExtra(
					"content", "").putExtra("send_type", 10));

			setNaviHeadTitle("充值成功");
			iv_payResult.setImageResource(R.drawable.pay_success2);
			tv_result.setText("成功");
		} else {
			setNaviHeadTitle("充值失败");
			iv_payResult.setImageResource(R.drawable.pay_failure);
			tv_result.setText("充值失败");
		}
		tv_money.setText(money + "元");
		
		if (showReward == 1 && !StringUtil.isEmpty(linkUrl) ) {
			DialogUtils.showRedPacketDialog(this, linkUrl);
		}
	}

	public void onAccountClick(View v) {
		Intent account = new Intent(this, AccountActivity.class);
		startActivity(account);
	}

}
