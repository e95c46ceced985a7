/*
 * Collects a withdrawal amount and submits it. The bank card label and the available balance
 * arrive as intent extras, and the amount field is prefilled with the full balance. onNextClicked
 * checks the entry against the balance before submitWithdraw sends it. On a status of 200,
 * updateUi opens WithDrawSuccessfulActivity with the card, the amount and an optional hint, then
 * closes this screen; otherwise the server message is shown as a toast.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class WithDrawInputAmountActivity extends BaseActivity {
	private TextView bankCardView;
	private EditText amountEdit;
	private Button nextButton;
	private String bankCardId, bankKind, bankBranch, bankName, bankAccount;
	/**
	 * The upper limit for a withdrawal is read once from the "balance" extra; it defaults to 0
	 * when the extra is absent, which makes every positive amount too large.
	 */
	private double balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_input);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("提现");
		setNaviRightButton("换张卡");
		bankCardView = (TextView) findViewById(R.id.bankVal);
		amountEdit = (EditText) findViewById(R.id.cardNumber);
		nextButton = (Button) findViewById(R.id.okBtn);

		String bankCardShortName = getIntent()
				.getStringExtra("bankCardShortName");
		balance = getIntent().getDoubleExtra("balance", 0);

		bankCardView.setText(bankCardShortName);
		// String.valueOf on a double always includes a decimal part, so a balance of 50 shows as
		// "50.0".
		amountEdit.setText(String.valueOf(balance));
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		Intent intent = new Intent(this, AddBankCardStep1Activity.class);
		startActivity(intent);
	}

	private void submitWithdraw() {
		showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(WithDrawInputAmountActivity.this);
		Bundle bundle = getParamsBundle();
		// parseDouble throws on malformed text, but onNextClicked parses the same trimmed text
		// first and returns early on failure, so this line is reached only with a number.
		double money = Double.parseDouble(amountEdit.getText().toString().trim());
		bundle.putDouble("json_prefixwithdrawAmount", money);
		String url = host + "/v3/student/billing/savewithdrawapply";
		Handler handler = getDefaultNetworkHandler();
		request.setNeedAttachedAuthId(false);
		// Request id 1 is the flag that updateUi switches on below.
		request.requestGet(url, 1, bundle, null, handler);
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle requestArguments, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, requestArguments, jsonResult,
				fromCache);
		// The progress bar is hidden before the flag is checked, so any reply that reaches here
		// clears it.
		hideProgressBar();
		switch (flag) {
		case 1:
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					Intent mIntent = new Intent(this,WithDrawSuccessfulActivity.class);
					mIntent.putExtra("bankcard", bankCardView.getText().toString().trim());
					// The amount is passed on as the typed text, not as the parsed double.
					mIntent.putExtra("money", amountEdit.getText().toString().trim());
					JSONObject jsonData = json.optJSONObject("data");
					if (jsonData != null) {
						mIntent.putExtra("hint", jsonData.optString("hint"));
					}
					startActivity(mIntent);
					WithDrawInputAmountActivity.this.finish();
				} else {
					showToast(json.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void onNextClicked(View v) {
		// A blank entry is ignored silently, as is text that does not parse as a number; only
		// parsed values lead to a toast. With a balance of 100, "0" gets the must-be-positive
		// toast, "150" gets the insufficient-balance toast, and "100" is submitted.
		if (StringUtils.isNotBlank(amountEdit.getText().toString().trim())) {
			double amount;
			try {
				amount = Double.parseDouble(amountEdit.getText().toString().trim());
			} catch (NumberFormatException e) {
				return;
			}
			if (amount > 0) {
				if (amount <= balance) {
					submitWithdraw();
				} else {
					showToast("账户余额不够提现");
				}
			} else {
				showToast("单笔提现金额必须大于0");
			}
		}
	}

	public void onBankClicked(View v) {
		// The bank details dialog is skipped when no card id is set.
		if (StringUtil.isEmpty(bankCardId)) {
			return;
		}
		View view = getLayoutInflater()
				.inflate(R.layout.layout_bank_info, null);
		TextView tv = (TextView) view.findViewById(R.id.bankKind);
		tv.setText(bankKind);
		tv = (TextView) view.findViewById(R.id.bankBranch);
		tv.setText(bankBranch);
		tv = (TextView) view.findViewById(R.id.bankName);
		tv.setText(bankName);
		tv = (TextView) view.findViewById(R.id.bankAccount);
		tv.setText(bankAccount);
		new AlertDialog.Builder(WithDrawInputAmountActivity.this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

}
