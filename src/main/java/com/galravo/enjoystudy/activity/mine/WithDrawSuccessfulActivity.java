/*
 * Shows the confirmation after a withdrawal, filling in the card and the amount from the intent
 * extras and replacing the hint text only when a non-empty "hint" extra was sent. Leaving by back
 * sends a "with_draw_successful" broadcast before the activity closes.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.StringUtil;

public class WithDrawSuccessfulActivity extends BaseActivity{
	private String bankCard, money;
	private TextView bankCardView, moneyView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_successful);
		initViews();
	}
	
	private void initViews() {
		setNaviHeadTitle("提现");
		Intent mIntent = getIntent();
		bankCard = mIntent.getStringExtra("bankcard");
		money = mIntent.getStringExtra("money");
		
		bankCardView = (TextView) findViewById(R.id.enchashment5_bankcardTxt);
		moneyView = (TextView) findViewById(R.id.enchashment5_moneyTxt);
		bankCardView.setText(bankCard);
		moneyView.setText(money);
		TextView tvHint = (TextView) findViewById(R.id.hintText);
		String hint = getIntent().getStringExtra("hint");
		if (!StringUtil.isEmpty(hint)) {
			tvHint.setText(hint);
		}
	}
	
	public void onFinshedClicked(View v) {
		finish();
		// Going through onBackPressed means the finish button also sends the broadcast.
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("with_draw_successful");
    	sendBroadcast(intent);
		super.onBackPressed();
		finish();
	}
}
