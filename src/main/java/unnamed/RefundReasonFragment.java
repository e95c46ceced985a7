/*
 * Shows the refund screen for one order and submits the chosen refund reason. initWidget reads the
 * order number and cancel info from the arguments, builds the input filter, then calls
 * bindOrderInfo. bindOrderInfo shows the refund amount and tip, adds one selectable row per reason
 * through addReasonItem, and wires the withdraw button. Row clicks set selectedReason and
 * isLastReasonSelected, and each row's WordCountWatcher writes otherReasonText. requestRefund
 * reads all three fields and sends the request. updateUi handles the reply under flag 0 and shows
 * either a success dialog with a balance or coupon link, or a failure dialog with retry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CancelOrderInfoVO;
import com.galravo.enjoystudy.vo.RefundVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 选择退款原因Fragment
 * 
 */

public class RefundReasonFragment extends BaseFragment {

	/**
	 * Built in initWidget and attached to every reason row's text box by addReasonItem, so it must
	 * be assigned before bindOrderInfo creates the rows.
	 */
	public InputFilter inputFilter; // 其他原因输入框的过滤器

	// 退课相关
	private CancelOrderInfoVO cancelOrderInfo;
	private String orderNo;
	private LinearLayout reasonContainer; // 退款原因列表
	/**
	 * Holds one entry per row, in the order the rows were added; updateSelection walks it to
	 * restyle every row, and bindOrderInfo clears it before rebuilding the rows.
	 */
	private List<ReasonViewHolder> reasonViews = new ArrayList<ReasonViewHolder>(); // 原因列表
																					// view
	private TextView refundAmountInteger, refundAmountDot; // 订单退款金额,精确到2位有效小数
	private TextView refundTipView;
	private Button withdrawButton; // 退课按钮

	/**
	 * Stays null until a row is clicked; while it is null the withdraw button shows a prompt
	 * instead of sending a request.
	 */
	private RefundVO selectedReason; // 当前选中的退款原因

	/**
	 * Copied from the clicked row's isLast flag; when true, requestRefund sends otherReasonText as
	 * the reason text.
	 */
	private boolean isLastReasonSelected = false; // 是否选中最后一个私有原因
	/**
	 * Every row's WordCountWatcher writes this field on each edit, so it holds the text of
	 * whichever box changed last.
	 */
	private String otherReasonText = ""; // 私有原因输入框文本

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_order_refund_reason;
	}

	@Override
	public boolean getHideFragmentView() {
		return false;
	}

	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);

		setNaviHeadTitle(getResources().getString(R.string.title_withdraw)); // 退课
		setNaviLeftButton(R.drawable.back_icon_bg);

		Bundle bundle = getArguments();
		if (bundle != null) {
			orderNo = bundle.getString("orderNo");
			cancelOrderInfo = (CancelOrderInfoVO) bundle.getSerializable("cancelOrder");
		}

		// Without the serialized cancel info and a non-empty order number, the views are never
		// looked up or bound, and the screen stays empty apart from the toast.
		if (cancelOrderInfo == null || StringUtil.isEmpty(orderNo)) {
			showToast("数据传入有误，请返回重试");
			return;
		}

		reasonContainer = (LinearLayout) parentView.findViewById(R.id.ll_withdraw_reason); // 退款原因列表
		refundAmountInteger = (TextView) parentView.findViewById(R.id.tv_refundAmount_integer); // 退款金额的整数部分
		refundAmountDot = (TextView) parentView.findViewById(R.id.tv_refundAmount_dot); // 退款金额的小数部分
		refundTipView = (TextView) parentView.findViewById(R.id.tv_refundTip); // 退款提示
		withdrawButton = (Button) parentView.findViewById(R.id.btn_withdraw); // 退课按钮

		inputFilter = new InputFilter() {
			Pattern allowedPattern = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5  ,.，。?？#-\\[\\]【】()（）“”\"\"!！@$%&*+-_<>{}|~]*", // 包含上述字符
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

			// Returning "" drops the whole typed or pasted chunk, and returning null keeps it
			// unchanged, as InputFilter defines. A chunk is kept only if every character matches
			// the allowed class and none falls in the second pattern's ranges, so a paste with one
			// disallowed character inserts nothing.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				Matcher allowedMatcher = allowedPattern.matcher(source);
				Matcher emojiMatcher = emojiPattern.matcher(source);

				if (!allowedMatcher.matches()) {
					return "";
				}

				if (!emojiMatcher.find()) {
					return null;
				}

				return "";
			}
		};

		// Must come after inputFilter is assigned, because the rows created here attach that
		// filter.
		bindOrderInfo();
	}

	/**
	 * Gives the selected style to each row whose tag equals the clicked view's tag and the plain
	 * style to the rest. A free-text area opens only on the matching row and only when
	 * isLastReason is true; otherwise every free-text area is hidden. Tags hold reason IDs, so
	 * rows that share an ID are styled together.
	 */
	private void updateSelection(View currentView, boolean isLastReason) {

		for (ReasonViewHolder viewHolder : reasonViews) {// 遍历所有选项，设置选中和未选中状态
			if (viewHolder.container.getTag().equals(currentView.getTag())) {

				// 选中设置
				viewHolder.container.setBackgroundResource(R.drawable.circle_corner_blue_stroke_newbg);
				viewHolder.icon.setImageResource(R.drawable.selecte);
			} else {

				// 未选中设置
				viewHolder.container.setBackgroundResource(R.drawable.circle_corner_blue_stroke_newbg2);
				viewHolder.icon.setImageResource(R.drawable.unselect);
			}

			if (isLastReason) {// 选中了最后一个私有原因（其他）

				if (viewHolder.container.getTag().equals(currentView.getTag())) {
					// 选中了最后一个私有原因（其他）时的现实隐藏逻辑
					// 最后一个私有原因为选择展开状态
					viewHolder.otherReasonLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.otherReasonLayout.setVisibility(View.GONE);
				}
			} else { // 选中的其他原因

				// 收起最后一个其他原因
				viewHolder.otherReasonLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param isLast
	 *            是否是最后一个原因（包括其他）
	 */
	private void addReasonItem(final RefundVO refundReason, final boolean isLast) {
		// Inflates one reason row, wires its text box and click handler, appends it to
		// reasonContainer and records it in reasonViews. Every row has a free-text box, but
		// updateSelection shows it only on the row added with isLast true.
		final ReasonViewHolder viewHolder = new ReasonViewHolder();

		viewHolder.container = (RelativeLayout) View.inflate(activity, R.layout.item_withdraw_reason2, null);
		viewHolder.reasonTextView = (TextView) viewHolder.container.findViewById(R.id.tv_reason);
		viewHolder.icon = (ImageView) viewHolder.container.findViewById(R.id.iv_reason);
		viewHolder.reasonTextView.setText("" + refundReason.reasonText);
		// The reason ID is the tag that updateSelection compares to find the clicked row.
		viewHolder.container.setTag(refundReason.reasonID);

		viewHolder.otherReasonLayout = (RelativeLayout) viewHolder.container.findViewById(R.id.rl_otherreason);
		viewHolder.otherReasonEditText = (EditText) viewHolder.container.findViewById(R.id.et_otherreason);
		viewHolder.wordCountTextView = (TextView) viewHolder.container.findViewById(R.id.tv_leftword);
		// Replaces any filters the layout set on the box with inputFilter alone.
		viewHolder.otherReasonEditText.setFilters(new InputFilter[] { inputFilter });

		viewHolder.otherReasonEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					viewHolder.otherReasonEditText.setCursorVisible(true);
				} else {
					viewHolder.otherReasonEditText.setCursorVisible(false);
				}
			}
		});

		// Limits the box to 100 characters and keeps the remaining-count label in step with each
		// edit.
		viewHolder.otherReasonEditText.addTextChangedListener(new WordCountWatcher(100, viewHolder.otherReasonEditText,
				viewHolder.wordCountTextView));

		// Sets the starting count before any edit, using the same 100-character limit the watcher
		// applies.
		int wordNum = 100 - viewHolder.otherReasonEditText.getText().length(); // 剩余可输入字数

		viewHolder.wordCountTextView.setText(getString(R.string.word_count, wordNum));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 10 dp to pixels for the current screen to space the rows apart.
		layoutParams.topMargin = DensityUtil.dip2px(activity, 10);

		reasonContainer.addView(viewHolder.container, layoutParams);

		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both branches below store the clicked reason; isLast only decides whether the
				// free-text area opens and whether its text replaces the reason text on submit.
				isLastReasonSelected = isLast;
				updateSelection(view, isLast);

				if (isLast) {
					selectedReason = refundReason;
				} else {
					selectedReason = refundReason;
				}

			}
		});

		reasonViews.add(viewHolder);
	}

	/**
	 * Only request type 0 is built, and 0 is also the flag that updateUi handles for the reply.
	 */
	protected void requestRefund(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url = null;

		switch (requestType) {
		case 0:
			// 整理参数
			bundle.putString("json_prefixbillingID", cancelOrderInfo.orderInfo.billingID + "");
			bundle.putString("json_prefixreasonID", selectedReason.reasonID + "");
			// This overwrites reasonText on the RefundVO object held in
			// cancelOrderInfo.refundReasons, so a retry sends the latest typed text. An untouched
			// box sends an empty reason text.
			if (isLastReasonSelected) {
				selectedReason.reasonText = otherReasonText;
			}
			bundle.putString("json_prefixreasonText", selectedReason.reasonText);
			url = activity.host + "/v3/student/billing/savebillingrefund";
			request.setNeedAttachedAuthId(false);
			// Sent as a GET without the attached auth id, with the default network handler
			// receiving the reply.
			request.requestGet(url, requestType, bundle, null, handler);
			break;

		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		switch (flag) {
		case 0:
			// The progress bar is hidden before parsing, so it closes on success, refusal and
			// parse errors alike.
			activity.hideProgressBar();
			try {
				JSONObject jsonObj = new JSONObject(jsonResult);
				if (jsonObj.optInt("status") == 200) {
					// If "data" is absent this is null and the next line throws; the catch below
					// prints the error, and no dialog is shown.
					JSONObject json = jsonObj.optJSONObject("data");
					final int type = json.optInt("type"); // 0:退到余额，1:退到优惠券
					String refundText = json.optString("refundText");
					String confirm = (type == 0 ? "查看账户余额" : "查看优惠券");
					
					// The same action is broadcast twice, once plain and once with orderNo, so
					// receivers can refresh the whole order list or just this order.
					Intent intent2 = new Intent("update_list_order");
					activity.sendBroadcast(intent2);

					Intent intent = new Intent("update_list_order");
					intent.putExtra("orderNo", orderNo);
					activity.sendBroadcast(intent);

					// Confirm opens the account balance for type 0 or the coupon page otherwise,
					// then finishes the activity. Cancel, and finishDialogListener in the last
					// slot, also finish it.
					DialogUtils.showFollowSuccessFullDialog(activity, "退款成功", refundText, "", confirm, "取消", new DialogUtils.DialogClickListener() {
						@Override
						public void onClick(Dialog dialog) { // 查看账户余额
							if (type == 0) { // 余额
								ActivityLauncher.openAccountBalance(activity);
							} else { // 优惠券
								Intent intent = new Intent(activity, WebViewActivity.class);
								String url = SimpleHttpClient.buildGetUrl(activity.host_m + "app/coupon/list", activity.getParamsBundle());
								intent.putExtra("load_url", url);
								startActivity(intent);
							}
							// 定制化Dialog需要finish
							activity.finish();
						}
					}, new DialogUtils.DialogClickListener() { // 取消

						@Override
						public void onClick(Dialog dialog) {
							activity.finish();
						}
					}, null, finishDialogListener);
				} else {
					String message = jsonObj.optString("message");
					if (StringUtil.isEmpty(message)) {
						message = "退款不成功，请重试";
					}
					// Retry shows the progress bar again and resends with the same selected
					// reason; this dialog has no cancel handler.
					DialogUtils.showFollowSuccessFullDialog(activity, "退款失败", "" + message, "", "重试", "取消", new DialogUtils.DialogClickListener() {
						@Override
						public void onClick(Dialog dialog) { // 重试
							activity.showProgressBar();
							requestRefund(0);
						}
					}, null, null, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passed in the last listener slot of the success dialog so that path also closes the
	 * activity.
	 */
	DialogUtils.DialogClickListener finishDialogListener = new DialogUtils.DialogClickListener() {

		@Override
		public void onClick(Dialog dialog) {
			// 关闭Activity
			activity.finish();
		}
	};

	/**
	 * Fills the amount, tip, reason rows and button state from cancelOrderInfo. Amount, tip and
	 * the button's click handler are set only when orderInfo is present.
	 */
	private void bindOrderInfo() {
		if (cancelOrderInfo.orderInfo != null) {
			// 金额显示处理
			String refundAmountStr = "" + cancelOrderInfo.orderInfo.refundAmount;
			// Requires a dot in the amount's string form. Example: 12.5 gives "12.5", split into
			// "12" and "5", shown as "12" and ".50"; 12.05 keeps ".05".
			String[] parts = refundAmountStr.split("\\."); // 整数，小数部分

			refundAmountInteger.setText(parts[0]);

			if (parts[1].length() == 1) {
				refundAmountDot.setText("." + parts[1] + "0");
			} else {
				refundAmountDot.setText("." + parts[1]);
			}

			refundTipView.setText(cancelOrderInfo.orderInfo.refundTip);
			withdrawButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						// A logging error is caught here so it cannot stop the refund request
						// below.
						StaticLogUtils.logPageEvent(activity, "order_refund_apply", "refund_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (selectedReason != null) {
						requestRefund(0);
					} else {
						DialogUtils.showFollowSuccessFullDialog(activity, "提示", "请选择一个退款原因", "", "知道了", "", null, null, null, null);
					}
				}
			});
		}

		if (cancelOrderInfo.refundReasons != null && cancelOrderInfo.refundReasons.size() > 0) {
			// Keeps the container's first child and removes every view after it, then clears
			// reasonViews, so binding again does not duplicate rows.
			if (reasonContainer.getChildCount() > 1) {
				reasonContainer.removeViewsInLayout(1, reasonContainer.getChildCount() - 1);
			}

			reasonViews.clear();
			int size = cancelOrderInfo.refundReasons.size();
			// With four reasons, indexes 0 to 2 become plain rows and index 3 becomes the last row
			// with the text box; with one reason the loop is skipped and that reason is the last
			// row.
			for (int i = 0; i < size - 1; i++) {
				RefundVO refundReason = cancelOrderInfo.refundReasons.get(i);
				addReasonItem(refundReason, false);
			}
			addReasonItem(cancelOrderInfo.refundReasons.get(size - 1), true);
		}

		// Status 0 disables the withdraw button; any other status enables it.
		if (cancelOrderInfo.status == 0) {
			withdrawButton.setEnabled(false);
			withdrawButton.setClickable(false);
		} else {
			withdrawButton.setEnabled(true);
			withdrawButton.setClickable(true);
		}
	}

	/**
	 * Views of one reason row, filled by addReasonItem and restyled by updateSelection.
	 */
	public static class ReasonViewHolder {
		public RelativeLayout container;
		public ImageView icon;
		public TextView reasonTextView;
		public RelativeLayout otherReasonLayout;
		public EditText otherReasonEditText;
		public TextView wordCountTextView;
	}

	/**
	 * Counts and limits one free-text box. As an inner class it also writes the fragment's
	 * otherReasonText on every change.
	 */
	public class WordCountWatcher implements TextWatcher {
		private int maxLength = 0;
		private EditText editText = null;
		private TextView countTextView = null;

		public WordCountWatcher(int maxLen, EditText editText, TextView textView) {
			maxLength = maxLen;
			this.editText = editText;
			countTextView = textView;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			Editable editable = editText.getText();
			otherReasonText = editText.getText().toString();
			int len = editable.length();
			// The remaining count is measured against a fixed 100, not maxLength.
			int number = 100 - len;
			countTextView.setText(getString(R.string.word_count, number));
			// Example: a paste that makes 105 characters with the cursor at 105 is cut to the
			// first 100. setText runs this method again with length 100, which sets the count to
			// 0, and the cursor is clamped from 105 to 100.
			if (len > maxLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLength);
				editText.setText(newStr);
				editable = editText.getText();
				// new
				// 长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}
	}

}
