/*
 * Lets the user split an order between account balance and one outside channel (Alipay, WeChat or
 * UnionPay card) and sends that split to the server. The choice is held only in the selected flags
 * of the four ImageViews. refreshPaySelection turns those flags, plus the order and balance
 * amounts from the intent, into per-channel amounts, and refreshPayWarnings shows the matching
 * hints. Pressing pay posts a paymentList, and updateUi either ends at once on a balance-paid
 * reply or passes the server payload to the chosen SDK. Each SDK success path sets payMethod and
 * calls notifyPaymentServer, whose reply opens the result screen or returns RESULT_OK.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.WxApi;
import unnamed.WxApiFactory;
import unnamed.RequestNetworkProxy;
import unnamed.PayCallback;
import unnamed.AliPayHandler;
import unnamed.ChannelUtil;
import unnamed.DateUtils;
import unnamed.DialogUtils;
import unnamed.ActivityLauncher;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 支付界面
 */
public class CoursePayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Order number from the intent; besides being sent to the server, it is matched against the
	 * saved preference to filter WeChat result broadcasts.
	 */
	private String orderNo = "";
	private double orderAmount;
	private double accountAmount;
	/**
	 * These four amounts are rewritten by refreshPaySelection on every selection change; after it
	 * runs, at most one of the bank card, WeChat and Alipay amounts is non-zero.
	 */
	private double payLeaveAmount = 0;
	private double bankCardAmount;
	private double wechatAmount;
	private double alipayAmount;
	/**
	 * Intent "type": 0 or 2 opens the pay result screen after success, any other value returns
	 * RESULT_OK to the caller; 2 also makes onCreate read orderHtml.
	 */
	private int sourceType = 0;
	private String orderHtml = "";
	private String orderName;
	private long teacherId;

	private LinearLayout payLeaveLayout;
	private ImageView payLeaveSelect;
	private TextView payLeaveWarnText;
	private String balanceText;
	private LinearLayout bankCardLayout;
	private ImageView bankCardSelect;
	private TextView bankCardWarnText;
	private LinearLayout alipayLayout;
	private ImageView alipaySelect;
	private TextView alipayWarnText;
	private LinearLayout wechatLayout;
	private ImageView wechatSelect;
	private TextView wechatWarnText;
	private Button payButton;
	private TextView moneyText;
	private TextView cardTipView;     // 到店支付提示
	private TextView bankCardLimitTimeText;//银联活动时间提示
	private String cardTipInfo;

	private WxApi wxApi;
	/**
	 * Channel code (2 Alipay, 3 WeChat, 4 UnionPay) set just before notifyPaymentServer, which
	 * sends it and later picks the summary text in updateUi.
	 */
	private int payMethod;
	private LinearLayout lookMoreLayout;
	/**
	 * When equal to "0" the bank card row is hidden both at refresh and when "look more" is
	 * tapped.
	 */
	private String showCard; //是否显示刷卡
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Registers this screen in the application's activity stack.
		MyApplication.getInstance().getActivityStack().add(this);
		orderNo = getIntent().getStringExtra("orderNo");
		orderAmount = getIntent().getDoubleExtra("orderAmount", 0);
		accountAmount = getIntent().getDoubleExtra("accountAmount", 0);
		sourceType = getIntent().getIntExtra("type", 0);
		// orderHtml is read only for type 2; otherwise it stays "" and is passed that way to the
		// result screen.
		if(2==sourceType)
		{
			orderHtml=getIntent().getStringExtra("orderHtml");
		}
		teacherId =getIntent().getLongExtra("teacherID",0);
		orderName=getIntent().getStringExtra("orderName");
	    showCard = getIntent().getStringExtra("showCard");
		cardTipInfo=getIntent().getStringExtra("cardTipInfo");
		initViews();
		// The receiver is registered after initViews because its handler calls notifyPaymentServer
		// and shows dialogs on this activity.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("wchat_success");
		myIntentFilter.addAction("wchat_fail");
		// From Android 13 the overload with RECEIVER_NOT_EXPORTED is used so other apps cannot
		// deliver these actions; older platforms only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(payResultReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(payResultReceiver, myIntentFilter);
		}
	}

	private void initViews() {
		// The WeChat API object must exist and be registered before updateUi sends a PayReq or
		// checks whether the client is installed.
		wxApi = WxApiFactory.createWxApi(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
        lookMoreLayout = (LinearLayout) findViewById(R.id.ll_lookmore);
		payLeaveLayout = (LinearLayout) findViewById(R.id.ll_payleave);//拉课余额
		alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);//支付宝
		bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankcard);//银联
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wchat);//微信支付
		moneyText = (TextView) findViewById(R.id.tvMoney);//价格
		payLeaveWarnText = (TextView) findViewById(R.id.tv_payleave_warn);//显示余额
		payLeaveSelect = (ImageView) findViewById(R.id.iv_payleave_select);
		bankCardWarnText = (TextView) findViewById(R.id.tv_bankcard_warn);
		bankCardSelect = (ImageView) findViewById(R.id.iv_bankcard_select);
		bankCardLimitTimeText=(TextView)findViewById(R.id.tv_bankcard_limit_time);
		alipayWarnText = (TextView) findViewById(R.id.tv_alipay_warn);
		alipaySelect = (ImageView) findViewById(R.id.iv_alipay_select);
		wechatSelect = (ImageView) findViewById(R.id.iv_wechat_select);
		wechatWarnText = (TextView) findViewById(R.id.tv_wechat_warn);
		payButton = (Button) findViewById(R.id.btn_pay);
		cardTipView=(TextView)findViewById(R.id.cardTipView);

		// The pay button stays disabled until refreshPaySelection finds a selection that covers
		// the order.
		payButton.setEnabled(false);
		setupTitleBar();
		payLeaveLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		lookMoreLayout.setOnClickListener(this);
		// All four selections are cleared first so the default below starts from a known state.
		bankCardSelect.setSelected(false);
		payLeaveSelect.setSelected(false);
		alipaySelect.setSelected(false);
		wechatSelect.setSelected(false);

		balanceText = "（余额" + new DecimalFormat("0.00").format(accountAmount)
				+ "元）";
		payLeaveWarnText.setText(balanceText);

		// alipaySelect was cleared just above, so the else branch is the one taken and Alipay
		// becomes the default channel with the others off.
		if (alipaySelect.isSelected()) {
			alipaySelect.setSelected(false); // 默认不选择支付
		} else {
			alipaySelect.setSelected(true);//选择支付宝支持
			wechatSelect.setSelected(false);//默认不选择支付
			bankCardSelect.setSelected(false);//默认不选择支付
		}

		// Computes amounts for the default: for example, with balance not selected and an order of
		// 100, alipayAmount becomes 100 and the button is enabled.
		refreshPaySelection();
	}

	/**
	 * 当刷新支付选中时，改变余额和选中金额变化
	 */
	public void refreshPaySelection() {
		// Recomputes every amount from the current flags, updates the balance text, and then
		// delegates hint text to refreshPayWarnings.
		if(TextUtils.equals(showCard,"0")){
            bankCardLayout.setVisibility(View.GONE);
		}
		// The in-store card tip is shown only while bank card is not selected and cardTipInfo is
		// non-empty.
		if(bankCardSelect.isSelected()){
			cardTipView.setVisibility(View.GONE);
		}else{
			cardTipView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(cardTipInfo)){
				cardTipView.setVisibility(View.GONE);
			}else{
				cardTipView.setText(cardTipInfo);
			}
		}
		// A balance of exactly zero greys out the balance row; onClick also ignores balance taps
		// in that case.
		if (accountAmount == 0) { // 没有余额时禁用余额支付
			payLeaveSelect.setEnabled(false);
			payLeaveLayout.setEnabled(false);
			payLeaveSelect.setImageResource(R.drawable.bg_select_gray);
		}

		moneyText.setText(formatAmount(orderAmount) + "元");
		// If the balance covers the order, it pays everything and all channel amounts drop to
		// zero; for example, order 80 and balance 100 gives payLeaveAmount 80, and the button is
		// enabled even with no channel selected.
		if (payLeaveSelect.isSelected()) {
			if (accountAmount >= orderAmount) {
				payLeaveAmount = orderAmount;
				payLeaveWarnText.setText("（本次支付" + payLeaveAmount + "元）");
				alipayAmount = 0;
				wechatAmount = 0;
				bankCardAmount = 0;
				refreshPayWarnings();
				payButton.setEnabled(true);
			} else {
				// If the balance is short, all of it is used and the selected channel gets the
				// rest from StringUtil.subtract; for example, order 100 and balance 30 means the
				// balance pays 30 and the chosen channel pays the remainder.
				payLeaveAmount = accountAmount;
				payLeaveWarnText.setText("（本次支付" + payLeaveAmount + "元）");
				if (bankCardSelect.isSelected()) {
					bankCardAmount = StringUtil.subtract(orderAmount ,accountAmount);
					alipayAmount = 0;
					wechatAmount = 0;
					payButton.setEnabled(true);
				} else if (alipaySelect.isSelected()) { 
					alipayAmount = StringUtil.subtract(orderAmount , accountAmount);
					bankCardAmount = 0;
					wechatAmount = 0;
					payButton.setEnabled(true);
				} else if (wechatSelect.isSelected()) {
					wechatAmount = StringUtil.subtract(orderAmount , accountAmount);
					bankCardAmount = 0;
					alipayAmount = 0;
					payButton.setEnabled(true);
				} else {
					bankCardAmount = 0;
					wechatAmount = 0;
					alipayAmount = 0;
					payButton.setEnabled(false);
				}

				refreshPayWarnings();
			}
		} else {
			// With balance unselected, the whole order amount goes to whichever single channel is
			// selected.
			payLeaveAmount = 0;
			payLeaveWarnText.setText("（余额"
					+ new DecimalFormat("0.00").format(accountAmount) + "元）");
			if (bankCardSelect.isSelected()) { 
				bankCardAmount = orderAmount;
				alipayAmount = 0;
				wechatAmount = 0;
				payButton.setEnabled(true);
			} else if (alipaySelect.isSelected()) {
				alipayAmount = orderAmount;
				bankCardAmount = 0;
				wechatAmount = 0;
				payButton.setEnabled(true);
			} else if (wechatSelect.isSelected()) {
				wechatAmount = orderAmount;
				bankCardAmount = 0;
				alipayAmount = 0;
				payButton.setEnabled(true);
			} else {
				wechatAmount = 0;
				bankCardAmount = 0;
				alipayAmount = 0;
				payButton.setEnabled(false);
			}

			refreshPayWarnings();
		}
	}
	

	/**
	 * 当改变选中的支付方式时。显示和隐藏不同方式支付状态
	 */
	public void refreshPayWarnings() {
		// Keeps the channels mutually exclusive with priority bank card, then Alipay, then WeChat,
		// and shows the charge only beside the selected one.
		if (bankCardSelect.isSelected()) {
			wechatSelect.setSelected(false);//点击银行卡时不选择微信
			alipaySelect.setSelected(false);//点击银行卡时不选择支付宝
			bankCardWarnText.setText("（本次支付" + bankCardAmount + "元）");
			bankCardWarnText.setVisibility(View.VISIBLE);
			bankCardLimitTimeText.setVisibility(View.GONE);

			alipayWarnText.setText("");
			alipayWarnText.setVisibility(View.GONE);

			wechatWarnText.setText("");
			wechatWarnText.setVisibility(View.GONE);

		} else if (alipaySelect.isSelected()) {
			wechatSelect.setSelected(false);//点击支付宝时不选择微信
			bankCardSelect.setSelected(false);//点击支付宝时不选择银联
			alipayWarnText.setText("（本次支付" + alipayAmount + "元）");
			alipayWarnText.setVisibility(View.VISIBLE);

			bankCardWarnText.setText("");
			bankCardWarnText.setVisibility(View.GONE);
			// The card campaign hint is made visible whenever bank card is not selected and
			// DateUtils reports the current time inside the campaign period.
			if(DateUtils.isInCampaignPeriod(System.currentTimeMillis())){
				bankCardLimitTimeText.setVisibility(View.VISIBLE);
			}
			wechatWarnText.setText("");
			wechatWarnText.setVisibility(View.GONE);

		} else if (wechatSelect.isSelected()) {
			bankCardSelect.setSelected(false);//点击微信时不选择银联
			alipaySelect.setSelected(false);//点击微信时不选择支付宝
			wechatWarnText.setText("（本次支付" + wechatAmount + "元）");
			wechatWarnText.setVisibility(View.VISIBLE);

			alipayWarnText.setText("");
			alipayWarnText.setVisibility(View.GONE);

			bankCardWarnText.setText("");
			bankCardWarnText.setVisibility(View.GONE);
			if(DateUtils.isInCampaignPeriod(System.currentTimeMillis())){
				bankCardLimitTimeText.setVisibility(View.VISIBLE);
			}
		} else {
			wechatWarnText.setText("");
			wechatWarnText.setVisibility(View.GONE);
			alipayWarnText.setText("");
			alipayWarnText.setVisibility(View.GONE);
			bankCardWarnText.setText("");
			bankCardWarnText.setVisibility(View.GONE);
			if(DateUtils.isInCampaignPeriod(System.currentTimeMillis())){
				bankCardLimitTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Zero is shown as "0"; any other value gets two decimals, for example 12.5 becomes "12.50".
	 */
	public String formatAmount(double amount) {
		return (amount == 0) ? "0" : new DecimalFormat("0.00").format(amount);
	}

	private void setupTitleBar() {
		setNaviHeadTitle("支付");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// "Look more" hides itself and reveals the balance, WeChat and, unless showCard is "0",
		// bank card rows.
		case R.id.ll_lookmore:
			lookMoreLayout.setVisibility(View.GONE);
			if (TextUtils.equals(showCard,"0")){  //是否显示银联
				bankCardLayout.setVisibility(View.GONE);
			}else{
				bankCardLayout.setVisibility(View.VISIBLE);
			}
			wechatLayout.setVisibility(View.VISIBLE);
			payLeaveLayout.setVisibility(View.VISIBLE);
			if(DateUtils.isInCampaignPeriod(System.currentTimeMillis())){
				bankCardLimitTimeText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_payleave:
			StaticLogUtils.logEvent(this, "pay_detail", "choose_click", "type", "0", "paytype", "1");
			// Balance taps do nothing when the balance is zero, which matches the greyed row.
			if (accountAmount != 0) {
				if (payLeaveSelect.isSelected()) {
					payLeaveSelect.setSelected(false);
				} else {
					payLeaveSelect.setSelected(true);
				}
				refreshPaySelection();
			}
			break;
		case R.id.ll_alipay:
			StaticLogUtils.logEvent(this, "pay_detail", "choose_click", "type", "0", "paytype", "2");
			// Tapping a selected channel deselects it; selecting it clears the other two so at
			// most one outside channel is active before the refresh.
			if (alipaySelect.isSelected()) {
				alipaySelect.setSelected(false);
			} else {
				alipaySelect.setSelected(true);
				wechatSelect.setSelected(false);
				bankCardSelect.setSelected(false);
			}
			refreshPaySelection();
			break;
		case R.id.ll_bankcard:
			StaticLogUtils.logEvent(this, "pay_detail", "choose_click", "type", "0", "paytype", "4");
			if (bankCardSelect.isSelected()) {
				bankCardSelect.setSelected(false);
			} else {
				bankCardSelect.setSelected(true);
				alipaySelect.setSelected(false);
				wechatSelect.setSelected(false);
			}
			refreshPaySelection();
			break;
		case R.id.ll_wchat:
			StaticLogUtils.logEvent(this, "pay_detail", "choose_click", "type", "0", "paytype", "3");
			if (wechatSelect.isSelected()) {
				wechatSelect.setSelected(false);
			} else {
				alipaySelect.setSelected(false);
				wechatSelect.setSelected(true);
				bankCardSelect.setSelected(false);
			}
			refreshPaySelection();
			break;
		case R.id.btn_pay:
			// 101 is the only request type requestPay handles, and updateUi keys the server reply
			// on the same code.
			requestPay(101);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求支付
	 */
	protected void requestPay(int requestType) {
		// Builds the payment body from the amounts computed by refreshPaySelection, so that method
		// must have run for the current flags.
		switch (requestType) {
		case 101: // 支付请求
			showProgressBar();
			try {
			    HashMap<String,String> temp=new HashMap<>();
				RequestNetworkProxy request = new RequestNetworkProxy(this);
				Bundle bundle = getParamsBundle();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderNo", orderNo);
				jsonObject.put("orderAmount", orderAmount);
				jsonObject.put("system", "android");
				JSONArray jsonArray = new JSONArray();

				// payType: 1-余额，2-支付宝，3-微信，4-银联
				if (payLeaveSelect.isSelected() && payLeaveAmount > 0) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("payType", 1);
					// The analytics map keeps a single "paytype" key, so a later entry overwrites
					// an earlier one and the last channel added is logged.
					temp.put("paytype","1");
					jsonObject2.put("amount", payLeaveAmount);
					jsonArray.put(jsonObject2);
				}
				if (alipaySelect.isSelected() && alipayAmount > 0) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("payType", 2);
					temp.put("paytype","2");
					jsonObject2.put("amount", alipayAmount);
					jsonArray.put(jsonObject2);
				}
				if (wechatSelect.isSelected() && wechatAmount > 0) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("payType", 3);
					temp.put("paytype","3");
					jsonObject2.put("amount", wechatAmount);
					jsonArray.put(jsonObject2);
				}
				if (bankCardSelect.isSelected() && bankCardAmount > 0) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("payType", 4);
					temp.put("paytype","4");
					jsonObject2.put("amount", bankCardAmount);
					jsonArray.put(jsonObject2);
				}
				jsonObject.put("paymentList", jsonArray);
				bundle.putString("json_post_body",
						jsonObject.toString());
				// The body is carried in the params bundle under "json_post_body", and the reply
				// returns to updateUi with request code 101.
				String url = host + "/v3/student/order/payment";
				Handler handler = getDefaultNetworkHandler();
				request.setNeedAttachedAuthId(false);
				request.requestGet(url, 101, bundle, null, handler);
				temp.put("orderid",orderNo);
				temp.put("amount",orderAmount+"");
				temp.put("type","0");
				StaticLogUtils.logEventWithMap(this,"pay_detail","ok_click",temp);
			} catch (Exception e) {
				hideProgressBar();
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 当支付宝和微信支付成功时通知服务器
	 */
	public void notifyPaymentServer() {
		// Reports a completed outside payment with status 1 and the current payMethod, so callers
		// set payMethod first; the reply arrives in updateUi as request code 1.
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			bundle.putString("json_prefixorderNo",
					orderNo);
			bundle.putInt("json_prefixpayType",
					payMethod);
			bundle.putInt("json_prefixpayStatus", 1);
			String url = host + "/v3/student/order/paymentnotify";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 1, bundle, null,
					handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType,
			String path, Bundle requestParams, String result,
			boolean isUsedLocalData) {
		super.updateUi(baseResult, requestType, path, requestParams, result,
				isUsedLocalData);
		// Replies that arrive after the activity started finishing are dropped.
		if (this == null || isFinishing()) {
			return;
		}
		// The progress bar is hidden for both reply types, including the one shown before
		// notifyPaymentServer.
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(result);
			switch (requestType) {
			/**
			 * 通知服务器返回结果
			 */
			case 1: {
				// Only status 200 moves on to the result flow; any other status shows the server
				// message as a toast and the screen stays open.
				if (json.optInt("status") == 200) {
					JSONObject jsonObject = json.optJSONObject("data");
					String linkUrl="";
					int showReward=0;
					int isNotifyServer=0;
					// Without a data object the link stays empty and both flags stay 0 when passed
					// to the result screen.
					if(jsonObject!=null)
					{
						linkUrl=jsonObject.optString("linkUrl");
						showReward=jsonObject.optInt("showReward");
						isNotifyServer=jsonObject.optInt("isNotifyServer");

					}
					//需要显示支付详情
					String payPhoneTip = "";
					// The summary lists the balance part when balance was selected; for example,
					// payLeaveAmount 30 and alipayAmount 70 with payMethod 2 gives
					// "账户余额30.00元\n支付宝70.00元".
					if (payMethod == 2) {
						if (payLeaveSelect.isSelected()) {
							payPhoneTip = "账户余额"
									+ new DecimalFormat("0.00")
											.format(payLeaveAmount) + "元"
									+ "\n支付宝"
									+ new DecimalFormat("0.00")
											.format(alipayAmount) + "元";
						} else {
							payPhoneTip = "支付宝"
									+ new DecimalFormat("0.00")
											.format(alipayAmount) + "元";
						}
					} else if (payMethod == 3) {
						if (payLeaveSelect.isSelected()) {
							payPhoneTip = "账户余额"
									+ new DecimalFormat("0.00")
											.format(payLeaveAmount) + "元"
									+ "\n微信"
									+ new DecimalFormat("0.00")
											.format(wechatAmount) + "元";
						} else {
							payPhoneTip = "微信"
									+ new DecimalFormat("0.00")
											.format(wechatAmount) + "元";
						}
						
					} else if(payMethod == 4){
						if (payLeaveSelect.isSelected()) {
							payPhoneTip = "账户余额"
									+ new DecimalFormat("0.00")
											.format(payLeaveAmount) + "元"
									+ "\n银联"
									+ new DecimalFormat("0.00")
											.format(bankCardAmount) + "元";
						} else {
							payPhoneTip = "银联"
									+ new DecimalFormat("0.00")
											.format(bankCardAmount) + "元";
						}
					}
					// Types 0 and 2 open the result screen; other types report RESULT_OK to the
					// caller instead.
					if (sourceType == 0||sourceType==2) {
						ActivityLauncher.openPayResult(this, orderNo, orderAmount,
								payPhoneTip, orderName, teacherId,isNotifyServer,showReward,linkUrl,orderHtml);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
					finish();
				} else {
					showToast(json.optString("message"));
				}
				break;
			}
			case 101: {
				// A status 200 reply carries paymentStatus: 0 leads to an outside SDK payment, and
				// 1 means the order is settled and goes straight to the result flow.
				if (json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					String orderNo = jsonData.optString("orderNo");
					int paymentStatus = jsonData.optInt("paymentStatus");
					if (paymentStatus == 0) {
						// A balance-only payment that the server reports as unsettled ends in a
						// failure dialog with no SDK call.
						if (payLeaveSelect.isSelected() && bankCardAmount==0 && wechatAmount==0 && alipayAmount == 0) {
							DialogUtils.showDialog(this, "支付失败",
									"支付过程中出现问题\n余额支付失败", "确定",
									null, null, null);
						}else{
							// The SDK is chosen by the payType the server returns, not by the
							// local selection flags.
							if (jsonData.optInt("payType") == 2) {
								String payString = jsonData
										.optJSONObject("result").optString(
												"payString");
								// On success the Alipay callback records channel 2 and notifies
								// the server; on failure it shows the SDK message, or a default
								// one when the message is empty.
								AliPayHandler pay = new AliPayHandler(this,
										new PayCallback() {

											@Override
											public void onPayEnd(boolean success,
													String downTradeNo,
													String errorMessage) {
												if (success) { // 支付成功
													showProgressBar();
													payMethod = 2;
													notifyPaymentServer();
												} else {
													if (StringUtil
															.isEmpty(errorMessage)) {
														errorMessage = "支付宝支付失败";
													}
													// No dialog is shown if the activity is already
													// finishing when the callback arrives.
													if (CoursePayActivity.this == null
															|| isFinishing()) {
														return;
													}
													DialogUtils
															.showDialog(CoursePayActivity.this,
																	"支付失败",
																	"支付过程中出现问题\n"
																			+ errorMessage,
																	"确定",
																	null, null,
																	null);
												}
											}

										});
								pay.pay(payString);
							} else if (jsonData.optInt("payType") == 3) {
								// WeChat payment needs the client installed; otherwise only a hint
								// dialog is shown.
								if (ChannelUtil.isWxAppInstalled(wxApi)) {
									PayResultVO payResult = PayResultVO.buildFromJson(jsonData.optJSONObject("result").optJSONObject("payModel"));
									if(payResult != null)
									{
										PayReq req = new PayReq();
										req.appId = payResult.appId;
										req.partnerId = payResult.partnerId;
										req.prepayId = payResult.prepayId;
										req.nonceStr = payResult.nonceStr;
										req.timeStamp = payResult.timeStamp;
										req.packageValue = payResult.packageValue;
										req.sign = payResult.sign;
										wxApi.sendReq(req);
										// The order number is saved so payResultReceiver can match
										// the later WeChat broadcast to this order, and the
										// application-wide callback counter is raised.
										PrefsUtils.putString(this, "CoursePayActivityOrderNo", orderNo);
										MyApplication.getInstance().payCallbackCount++;
									}
										else
									{
										showToast("支付失败");
									}
								} else {
									DialogUtils.showDialog(this, "提示", "亲，您没有安装微信客户端", "确定", null, null, null);
								}
							} else if(jsonData.optInt("payType") == 4){
								// The UnionPay transaction number comes from data.result; an empty
								// value shows a toast and starts nothing.
								JSONObject jsonObject = json.optJSONObject("data").optJSONObject("result");
								if(jsonObject != null){
									String tn =jsonObject.optString("tn");
									if(StringUtil.isEmpty(tn)){
										showToast("订单号不能为空");
									}else{
										try {
											// The UnionPay outcome comes back through
											// onActivityResult.
											UPPayAssistEx.startPay(CoursePayActivity.this,
													null, null, tn, yinlian);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}

					} else if (paymentStatus == 1) {
						// Settled at once: the result screen shows the full orderAmount as
						// balance, with the notify flag 1, reward 0 and an empty link.
						if (sourceType == 0||sourceType==2) {
							ActivityLauncher.openPayResult(
									this,
									orderNo,
									orderAmount,
									"账户余额"
											+ new DecimalFormat("0.00")
													.format(orderAmount)
											+ "元",orderName, teacherId, 1, 0, "",orderHtml);
						} else {
							setResult(Activity.RESULT_OK);
							finish();
						}
						finish();
					}
				} else {
					// A non-200 reply to the payment request is shown in a dialog, and the
					// selection stays as it was.
					DialogUtils.showDialog(this, "提示", json.optString("message"), "确定",
							null, null, null);
				}
				break;
			}
			default:
				break;
			}

		} catch (Exception e) {
			// Parse errors and missing fields are logged and the reply is otherwise ignored.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Receives the WeChat result actions registered in onCreate and acts only for the order this
	 * screen is paying.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Broadcasts for a different saved order number, or arriving when this screen has no
			// order number, are ignored.
			if (StringUtil.isEmpty(orderNo)
					|| !orderNo.equals(PrefsUtils.getString(CoursePayActivity.this, "CoursePayActivityOrderNo"))) {
				return;
			}
			if ("wchat_success".equals(intent.getAction())) {
				payMethod = 3;
				showProgressBar();
				notifyPaymentServer();
			} else if ("wchat_fail".equals(intent.getAction())) {
				// The failure reason is taken from the "reason" extra and shown as is.
				String reason = intent.getStringExtra("reason");
				DialogUtils.showDialog(CoursePayActivity.this, "支付失败",
						"支付过程中出现问题\n" + reason, "知道了", null, null, null);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregistering is wrapped in a try so a receiver that is no longer registered cannot make
		// onDestroy throw.
		if(payResultReceiver!=null){
			try{
				this.unregisterReceiver(payResultReceiver);
			}catch(Exception e){}
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Every result that has data is read as a UnionPay result, using the "pay_result" extra
		// compared without case.
		if(data==null){
			return;
		}
		String payResult = data.getExtras().getString("pay_result");
		String failTip = "";
		if(StringUtil.isEmpty(payResult)){
			failTip = "银联返回结果异常！";
			DialogUtils.showDialog(this, "支付失败",
					"支付过程中出现问题\n" + failTip, "知道了", null, null, null);
		}else if(payResult.equalsIgnoreCase("success")){
			// UnionPay success records channel 4 and reports it through notifyPaymentServer like
			// the other channels.
			payMethod = 4;
			showProgressBar();
			notifyPaymentServer();
		}else if(payResult.equalsIgnoreCase("fail")){// 支付失败！
			failTip = "银联支付失败！";
			DialogUtils.showDialog(this, "支付失败",
					"支付过程中出现问题\n" + failTip, "知道了", null, null, null);
		}else if(payResult.equalsIgnoreCase("cancel")){// 用户取消了支付
			failTip = "用户取消了支付";
			DialogUtils.showDialog(this, "支付失败",
					"支付过程中出现问题\n" + failTip, "知道了", null, null, null);
		}
	}
	@Override
	protected void onResume() {
		// Only calls the base class; selection and amounts are not recomputed on resume.
		super.onResume();
	}
}
