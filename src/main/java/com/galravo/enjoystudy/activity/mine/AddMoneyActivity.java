/*
 * Lets the user enter a recharge amount, pick Alipay, WeChat or bank card (UnionPay), create a
 * recharge order on the server and pay through that channel's SDK. onPayClick validates the amount
 * and calls requestRecharge(0); updateUi handles the order response and starts the SDK chosen by
 * the payType the server returns. Success comes back through the Alipay callback, the WeChat
 * broadcast receiver or onActivityResult for UnionPay, and each of these calls requestRecharge(1)
 * to notify the server. updateUi then shows a confirmed or pending dialog. The fields orderNo,
 * payType, selectedPayType and paySucceeded are shared across these steps. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.PayResultVO;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AliPayHandler;
import unnamed.ChannelUtil;
import unnamed.DateUtils;
import unnamed.DialogUtils;
import unnamed.PayCallback;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.WxApi;
import unnamed.WxApiFactory;

public class AddMoneyActivity extends BaseActivity {

	private LinearLayout lookMoreLayout;
	private EditText moneyInput;
	private LinearLayout bankcardLayout;
	private LinearLayout alipayLayout;
	private LinearLayout wechatLayout;
	private ImageView bankcardSelectIcon;
	private ImageView alipaySelectIcon;
	private ImageView wechatSelectIcon;
	private Button payButton;
	private TextView bankcardWarnText;
	private TextView alipayWarnText;
	private TextView wechatWarnText;
	private TextView bankcardLimitTimeText;

	// 微信支付
	private WxApi payApi;

	/**
	 * Channel picked in the UI and sent when the order is created; 0 means none, which keeps the
	 * pay button disabled in refreshPayState, and the "recharge again" dialog buttons reset it to
	 * 0.
	 */
	private int selectedPayType = 0; // payType 2 是支付宝， payType 3是微信， payType 4是银行卡

	/**
	 * Empty until the server creates an order. When it is non-empty, it is sent with the next
	 * create request. The WeChat receiver compares it with the stored preference to ignore results
	 * from other orders.
	 */
	private String orderNo = "";
	private long billingId;
	/**
	 * Channel returned by the server in the create response and sent in the notify request. The
	 * UnionPay result handler and the WeChat receiver overwrite it with 4 or 3 on success.
	 */
	private int payType;
	
	/**
	 * Once true, finish() always sets RESULT_OK, so the caller sees success even if the user
	 * leaves by the back button.
	 */
	private boolean paySucceeded = false; // 是否已成功充值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addmoney);

		// Receives the WeChat payment outcome. On Android 13+ it is registered as not exported, so
		// other apps cannot deliver these actions to it.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("wchat_success");
		myIntentFilter.addAction("wchat_fail");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(resultReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, myIntentFilter);
		}

		// initViews must run first because selectAlipay reads the views; preselecting Alipay makes
		// selectedPayType start at 2.
		initViews();
		
		selectAlipay();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.onEvent(this,
					"user_center_account_recharge", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The field is nulled after unregistering so the guard skips a repeat unregister; any
		// exception from unregistering is swallowed.
		if (resultReceiver != null) {
			try {
				unregisterReceiver(resultReceiver);
				resultReceiver = null;
			} catch (Exception e) {
			}
		}
	}

	private void initViews() {

		// The same API object is used later to check that the WeChat client is installed and to
		// send the pay request.
		payApi = WxApiFactory.createWxApi(this, null);
		payApi.registerApp("YOUR_WECHAT_APP_ID");

		setNaviHeadTitle("充值");
		lookMoreLayout = (LinearLayout) findViewById(R.id.ll_lookmore);
		moneyInput = (EditText) findViewById(R.id.ed_inputmoney);
		bankcardLayout = (LinearLayout) findViewById(R.id.ll_bankcard);
		alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wchat);
		bankcardSelectIcon = (ImageView) findViewById(R.id.iv_bankcard_select);
		alipaySelectIcon = (ImageView) findViewById(R.id.iv_alipay_select);
		wechatSelectIcon = (ImageView) findViewById(R.id.iv_wechat_select);
		bankcardWarnText = (TextView) findViewById(R.id.tv_bankcard_warn);
		alipayWarnText = (TextView) findViewById(R.id.tv_alipay_warn);
		wechatWarnText = (TextView) findViewById(R.id.tv_wechat_warn);
		bankcardLimitTimeText = (TextView) findViewById(R.id.tv_bankcard_limit_time);
		payButton = (Button) findViewById(R.id.btn_pay);

		moneyInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					StaticLogUtils.onEvent(AddMoneyActivity.this,
							"user_center_account_recharge", "input_money_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		moneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Calling setText re-enters this watcher, so "007" becomes "07" and then "7", one
				// zero per pass. refreshPayState runs only once the first character is not '0'. A
				// lone "0" becomes "", which refreshes with the button disabled.
				String ss = s.toString();
				// 去掉开头的0
				if (!StringUtil.isEmpty(ss) && ss.length() > 0
						&& ss.substring(0, 1).indexOf("0") == 0) {
					moneyInput.setText(ss.substring(1, ss.length()));
				} else {
					refreshPayState();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 银行卡支付
		bankcardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard makes repeated clicks on the selected channel do nothing, so the
				// analytics event fires once per switch. Unlike the other two channels, this one
				// hides the limit-time text.
				if (!bankcardSelectIcon.isSelected()) {
					selectedPayType = 4;
					bankcardSelectIcon.setSelected(true);
					String money = moneyInput.getText().toString().trim();
					if (StringUtil.isEmpty(money)) {
						money = "0";
					}
					bankcardLimitTimeText.setVisibility(View.GONE);
					bankcardWarnText
							.setText("（本次支付" + money + "元）");
					alipayWarnText.setText("");
					wechatWarnText.setText("");
					alipaySelectIcon.setSelected(false);
					wechatSelectIcon.setSelected(false);
					bankcardWarnText.setVisibility(View.VISIBLE);
					alipayWarnText.setVisibility(View.GONE);
					wechatWarnText.setVisibility(View.GONE);
					
					try {
						StaticLogUtils.onEvent(AddMoneyActivity.this,
								"user_center_account_recharge", "pay_type_click", "money", money, "type", "4");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Re-evaluates the pay button, since selectedPayType may have just changed
					// from 0.
					refreshPayState();
				}
			}
		});

		// 支付宝支付
		alipayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAlipay();
			}
		});

		// 微信支付
		wechatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the bank card handler. The limit-time text is shown only while
				// DateUtils reports the campaign period.
				if (!wechatSelectIcon.isSelected()) {
					selectedPayType = 3;
					bankcardSelectIcon.setSelected(false);
					alipaySelectIcon.setSelected(false);
					wechatSelectIcon.setSelected(true);
					String money = moneyInput.getText().toString().trim();
					if (StringUtil.isEmpty(money)) {
						money = "0";
					}
					wechatWarnText
							.setText("（本次支付" + money + "元）");
					bankcardWarnText.setText("");
					alipayWarnText.setText("");
					bankcardWarnText.setVisibility(View.GONE);
					alipayWarnText.setVisibility(View.GONE);
					wechatWarnText.setVisibility(View.VISIBLE);
					if (DateUtils.isInCampaignPeriod(System
							.currentTimeMillis())) {
						bankcardLimitTimeText.setVisibility(View.VISIBLE);
					}
					
					try {
						StaticLogUtils.onEvent(AddMoneyActivity.this,
								"user_center_account_recharge", "pay_type_click", "money", money, "type", "3");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					refreshPayState();
				}
			}
		});

		lookMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reveals the bank card and WeChat rows and hides this link; the limit-time text
				// follows the same campaign-period rule as the channel handlers.
				lookMoreLayout.setVisibility(View.GONE);
				bankcardLayout.setVisibility(View.VISIBLE);
				wechatLayout.setVisibility(View.VISIBLE);
				if (DateUtils.isInCampaignPeriod(System
						.currentTimeMillis())) {
					bankcardLimitTimeText.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	/**
	 * Shared by onCreate and the Alipay row click. The isSelected guard turns a click on an
	 * already selected Alipay row into a no-op.
	 */
	public void selectAlipay() {
		if (!alipaySelectIcon.isSelected()) {
			selectedPayType = 2;
			bankcardSelectIcon.setSelected(false);
			alipaySelectIcon.setSelected(true);
			wechatSelectIcon.setSelected(false);
			String money = moneyInput.getText().toString().trim();
			if (StringUtil.isEmpty(money)) {
				money = "0";
			}
			alipayWarnText
					.setText("（本次支付" + money + "元）");
			bankcardWarnText.setText("");
			wechatWarnText.setText("");
			bankcardWarnText.setVisibility(View.GONE);
			alipayWarnText.setVisibility(View.VISIBLE);
			wechatWarnText.setVisibility(View.GONE);
			if (DateUtils.isInCampaignPeriod(System
					.currentTimeMillis())) {
				bankcardLimitTimeText.setVisibility(View.VISIBLE);
			}
			
			try {
				StaticLogUtils.onEvent(AddMoneyActivity.this,
						"user_center_account_recharge", "pay_type_click", "money", money, "type", "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			refreshPayState();
		}
	}

	// 刷新可支付状态
	public void refreshPayState() {
		// Updates the amount label of the active channel, using "0" for empty input, then enables
		// the pay button only for a non-empty, numeric, positive amount with a channel chosen. For
		// example, "12" with Alipay gives "（本次支付12元）" and an enabled button. Any exception leaves
		// the button as it was.
		try {
			String money = moneyInput.getText().toString().trim();
			if (StringUtil.isEmpty(money)) {
				money = "0";
			}
			if (selectedPayType == 2) {
				alipayWarnText
						.setText("（本次支付" + money + "元）");
			}
			else if (selectedPayType == 3) {
				wechatWarnText
						.setText("（本次支付" + money + "元）");
			}
			else if (selectedPayType == 4) {
				bankcardWarnText
						.setText("（本次支付" + money + "元）");
			}
			// The short-circuit order matters: the empty and isNumber checks run before
			// parseDouble.
			if (StringUtil.isEmpty(moneyInput.getText().toString().trim())
					|| !StringUtil.isNumber(moneyInput.getText().toString()
							.trim())
					|| !(Double.parseDouble(moneyInput.getText().toString().trim()) > 0)
					|| selectedPayType == 0) {
				payButton.setEnabled(false);
			} else {
				payButton.setEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Validation order: empty input, then a leading '0' (so "0.5" is rejected as illegal), then
	 * the inclusive range 1 to 999999. For example, "1000000" shows the range message and "50"
	 * creates the order.
	 */
	public void onPayClick(View v) {
		if (StringUtil.isEmpty(moneyInput.getText().toString().trim())) {
			showToast("请输入充值金额!");
		} else if (moneyInput.getText().toString().trim().substring(0, 1).indexOf("0") == 0) {
			showToast("充值金额非法!");
		} else if (Double.parseDouble(moneyInput.getText().toString().trim()) < 1 
				|| Double.parseDouble(moneyInput.getText().toString().trim()) > 999999) {
			showToast("充值金额为1-999999");
		} else {
			requestRecharge(0);
		}
	}

	/**
	 * requestType 0 creates the order and 1 notifies the server of payment; the same number is
	 * passed to requestGet as the request code and comes back as requestCode in updateUi. Caching
	 * is turned off so each call reaches the server.
	 */
	protected void requestRecharge(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url = "";
		switch (requestType) {
		case 0: //创建充值订单
			showProgressBar();
			// Reuses the earlier order number when one exists; it is cleared only by the "recharge
			// again" dialog buttons.
			if (!StringUtil.isEmpty(orderNo)) {
				bundle.putString("json_prefixorderNo", orderNo);
			}
			bundle.putDouble("json_prefixamount", Double.parseDouble(moneyInput.getText().toString()));
			bundle.putInt("json_prefixpayType", selectedPayType);//支付类型
			bundle.putString("json_prefixsystem", "android");
			url = host + "/v3/student/order/saverecharge";
			request.setCacheEnabled(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;

		case 1: //充值通知
			url = host + "/v3/student/order/paymentnotify";
			// The payment status is always sent as 1, because this branch runs only after a
			// channel has reported success.
			bundle.putString("json_prefixorderNo", orderNo);
			bundle.putInt("json_prefixpayType", payType);
			bundle.putInt("json_prefixpayStatus", 1);//支付状态
			request.setCacheEnabled(false);
			request.requestGet(url, 1, bundle, null, handler);
			break;
		}

	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestCode,
			String responseCode, Bundle parameters, String response,
			boolean isFromLocal) {
		super.updateUi(baseResult, requestCode, responseCode, parameters,
				response, isFromLocal);

		// A JSONException from any branch hides the progress bar and shows a parse-failure toast.
		try {
			JSONObject json = new JSONObject(response);
			switch (requestCode) {
			case 0: //创建充值订单
				hideProgressBar();
				// Only status 200 proceeds; otherwise the server's message is shown as a toast.
				if (json.optInt("status") == 200) {
					JSONObject dataJson = json.optJSONObject("data");
					// These values come from the server response. The SDK branch below follows the
					// returned payType, not selectedPayType.
					orderNo = dataJson.optString("orderNo");
					payType = dataJson.optInt("payType");
					billingId = dataJson.optLong("billingID");
					// 支付宝
					if (payType == 2) {
						String payString = dataJson.optJSONObject("result").optString("payString");
						AliPayHandler pay = new AliPayHandler(this, 
								new PayCallback() {
									
									@Override
									public void onPayEnd(boolean isSuccess, String payType, String msg) {
										if (isSuccess) {
											paySucceeded = true;
											showProgressBar();
											selectedPayType = 2;
											requestRecharge(1);
										} else {
											if (StringUtil.isEmpty(msg)) {
												msg = "支付宝支付失败";
											}
											if (!isFinishing()) {
												DialogUtils
												.showDialog(AddMoneyActivity.this,
														"充值失败", "充值不成功，"
																+ msg, "知道了",
														null, null, null);
											}
										}
									}
								});
						pay.pay(payString);
						
					} else if (payType == 3) {
						// WeChat: a null payModel yields a failure toast. The result arrives later
						// by broadcast, so orderNo is saved to preferences after the request is
						// sent and the receiver can match it.
						if (ChannelUtil.isWxAppInstalled(payApi)) {
							PayResultVO payResult = PayResultVO
									.buildFromJson(json.optJSONObject(
											"data").optJSONObject("result").optJSONObject("payModel"));
							if (payResult != null) {
								PayReq req = new PayReq();
								req.appId = payResult.appId;
								req.partnerId = payResult.partnerId;
								req.prepayId = payResult.prepayId;
								req.nonceStr = payResult.nonceStr;
								req.timeStamp = payResult.timeStamp;
								req.packageValue = payResult.packageValue;
								req.sign = payResult.sign;
								payApi.sendReq(req);
								
								PrefsUtils.putString(this, "AddMoneyActivityOrderNo", orderNo);
								MyApplication.getInstance().payCallbackCount++;
							} else {
								showToast("支付失败");
							}
						} else {
							showToast("亲，您没有安装微信客户端");
						}
						
					} else if (payType == 4) {
						// UnionPay: a non-empty tn is required before starting the SDK; its result
						// is handled in onActivityResult.
						JSONObject jsonObject = json.optJSONObject("data").optJSONObject("result");
						if (jsonObject != null) {
							String mode = yinlian;
							String tn = jsonObject.optString("tn");// 充值订单号					
							if (StringUtil.isEmpty(tn)) {
								showToast("充值订单号不能为空");
								return;
							}
							// 开始支付
							try {
								UPPayAssistEx.startPay(this, null, null,
										tn, mode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						}
					}
				} else {
					showToast(json.optString("message"));
				}
				break;

			// isNotifyServer 1 shows the confirmed dialog; any other value shows the pending
			// dialog with the user's phone. In both dialogs one button finishes with RESULT_OK and
			// the other resets the screen for another recharge.
			case 1: //充值通知
				hideProgressBar();
				if (json.optInt("status") == 200) {
					final JSONObject jsonObject = json.optJSONObject("data");
					if (jsonObject != null) {
						String linkUrl = "";
						int showReward = 0;
						if (jsonObject != null) {
							linkUrl = jsonObject.optString("linkUrl");
							showReward = jsonObject.optInt("showReward");
						}
						if (jsonObject.optInt("isNotifyServer") == 1) { //充值成功
							// The amount is re-parsed from the input, so "50" is shown as
							// "已成功充值50.0元".
							DialogUtils.showCustomDialog(this, "充值成功",
									"已成功充值"
											+ Double.parseDouble(moneyInput
													.getText().toString())
											+ "元\n请查看您的账户余额", "",
									"知道了", "", true, new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The dialog is dismissed only if the clicked view
											// carries it as its tag.
											Dialog d = (Dialog) v.getTag();
											if (d != null) {
												d.dismiss();
											}
											setResult(RESULT_OK);
											finish();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											if (d != null) {
												d.dismiss();
											}
											// 清空状态
											orderNo = "";
											selectedPayType = 0;
											bankcardSelectIcon.setSelected(false);
											wechatSelectIcon.setSelected(false);
											alipaySelectIcon.setSelected(false);
											bankcardWarnText.setText("");
											wechatWarnText.setText("");
											alipayWarnText.setText("");
											bankcardWarnText
													.setVisibility(View.GONE);
											wechatWarnText
													.setVisibility(View.GONE);
											alipayWarnText
													.setVisibility(View.GONE);
											moneyInput.setText("");
										}
									});
						} else { // 订单确认中
							String phone = "";
							// If the user info lookup throws, phone stays empty and the message
							// ends without a number.
							try {
								phone = MyApplication.getInstance().userInfo.phone;
							} catch (Exception e) {
								e.printStackTrace();
							}
							DialogUtils.showCustomDialog(this, "充值完成",
									"您已经完成支付，订单正在确认中，确认完成将以短信通知到您的手机"+ phone, "",
									"知道了", "", true, new OnClickListener() {

										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											if (d != null) {
												d.dismiss();
											}
											setResult(RESULT_OK);
											finish();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											if (d != null) {
												d.dismiss();
											}
											// 清空状态
											orderNo = "";
											selectedPayType = 0;
											bankcardSelectIcon.setSelected(false);
											wechatSelectIcon.setSelected(false);
											alipaySelectIcon.setSelected(false);
											bankcardWarnText.setText("");
											wechatWarnText.setText("");
											alipayWarnText.setText("");
											bankcardWarnText
													.setVisibility(View.GONE);
											wechatWarnText
													.setVisibility(View.GONE);
											alipayWarnText
													.setVisibility(View.GONE);
											moneyInput.setText("");
										}
									});
						}
						// The reward dialog is shown after either result dialog when showReward is
						// 1 and a link is present.
						if (showReward == 1 && !StringUtil.isEmpty(linkUrl) ) {
							DialogUtils.showRedPacketDialog(this, linkUrl);
						}
					}

				} else {
					showToast(json.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressBar();
			showToast("数据解析失败");
		}
	}

	/**
	 * 银联支付返回结果: "success" 支付成功，"fail" 支付失败，"cancel" 用户取消了支付。
	 * 支付成功后向服务器发送充值通知。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when data is non-null. "success" sets payType 4 and notifies the server;
		// "fail" and "cancel" show a dialog; any other value is ignored. requestCode is not
		// checked.
		String str = "";
		if (data != null) {
			Bundle extras = data.getExtras();
			
			str = extras.getString("pay_result");

			if (str.equalsIgnoreCase("success")) {
				// 银联支付成功
				paySucceeded = true;
				payType = 4;
				showProgressBar();
				requestRecharge(1);
			} else if (str.equalsIgnoreCase("fail")) {
				// 银联支付失败
				str = "银联支付失败！";
				DialogUtils.showDialog(AddMoneyActivity.this, "充值失败",
						"充值不成功，" + str, "知道了", null, null, null);
			} else if (str.equalsIgnoreCase("cancel")) {
				// 用户取消了支付
				str = "用户取消了支付";
				DialogUtils.showDialog(AddMoneyActivity.this, "充值失败",
						"充值不成功，" + str, "知道了", null, null, null);
			}
		}
	}

	
	/**
	 * Ensures RESULT_OK whenever any channel reported success, whatever path closes the screen.
	 */
	@Override
	public void finish() {
		if (paySucceeded) {
			setResult(RESULT_OK);
		}
		super.finish();

	}
	
	/**
	 * Drops broadcasts when no order is active or the stored order number differs, so only the
	 * WeChat payment started by this order triggers the notify request.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (StringUtil.isEmpty(orderNo)
						|| !orderNo.equals(PrefsUtils.getString(
								AddMoneyActivity.this, "AddMoneyActivityOrderNo"))) { // 不是本次交易发起的支付
					return;
				}

				String action = intent.getAction();
				if ("wchat_success".equals(action)) {
					paySucceeded = true;
					payType = 3;
					showProgressBar();
					requestRecharge(1);
				} else if ("wchat_fail".equals(action)) {
					String errMsg = intent.getStringExtra("reason");
					DialogUtils.showDialog(AddMoneyActivity.this, "充值失败", "充值不成功，" + errMsg, "知道了",
							null, null, null);
				}
			}

		}
	};
}
