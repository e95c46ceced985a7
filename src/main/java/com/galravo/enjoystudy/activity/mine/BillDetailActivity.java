/*
 * Shows one billing record, fetched by the billingID from the launching intent, and lets the
 * student pay, request a refund or cancel it. onResume sends request flag 0 each time. The base
 * class passes the response to updateUi, which builds a BillDetailVO and hands it to
 * showBillDetail to fill the views and choose which action buttons appear. Refund (flag 1) and
 * cancel (flag 2) requests take the same path and, on status 200, send flag 0 again so the page
 * shows the new state. The refund reason arrives through a broadcast receiver registered in
 * onCreate and removed in onDestroy; it stores the reason in fields that sendRequest reads.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillDetailVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class BillDetailActivity extends BaseActivity {

    private TextView titleText, nameText, priceText, statusText, billIdText,
            createTimeText, payTimeText, courseTimeText,
            courseTimeListText, payButton;
    private RoundAngleImageView iconImage;
    private RelativeLayout courseTimeLayout, courseTimeDescLayout;

    /**
     * Latest parsed detail. It stays null until the first successful flag-0 response, which is why
     * both click handlers return early on null.
     */
    private BillDetailVO billDetail;
    private String billingId;
    /**
     * Both flags come from the launching intent. When isPaySuccess is true and fromZhangDanInter
     * is false, leaving this screen opens the teacher detail screen instead of only closing.
     */
    private boolean isPaySuccess;
    private boolean fromZhangDanInter;

    /**
     * -1 means no reason has been received, and sendRequest then leaves reasonID out. The text is
     * sent only when the id is 4.
     */
    private int refundReasonId = -1;
    private String refundReasonText = "";
    private BroadcastReceiver refundReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime, not just while it is resumed.
        registerRefundReceiver();
        initViews();
    }

    private void initViews() {
        // Refund and cancel pass this to Long.parseLong, so it must hold a decimal number; a null
        // or non-numeric value throws NumberFormatException there.
        billingId = getIntent().getStringExtra("billingID");
        isPaySuccess = getIntent().getBooleanExtra("isPaySuccess", false);
        fromZhangDanInter = getIntent().getBooleanExtra("isZhangDanInter",
                false);
        setNaviHeadTitle("详情");
        titleText = (TextView) findViewById(R.id.tv_bill_title);
        iconImage = (RoundAngleImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price_count);
        statusText = (TextView) findViewById(R.id.tv_pay_status);
        billIdText = (TextView) findViewById(R.id.tv_billId);
        createTimeText = (TextView) findViewById(R.id.tv_create_time);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        courseTimeText = (TextView) findViewById(R.id.tv_course_time);
        courseTimeListText = (TextView) findViewById(R.id.tv_coursetime_list);
        payButton = (TextView) findViewById(R.id.tv_pay);
        courseTimeLayout = (RelativeLayout) findViewById(R.id.rl_courseTime);
        courseTimeDescLayout = (RelativeLayout) findViewById(R.id.rl_courseTimeDesc);
    }

    private void registerRefundReceiver() {
        refundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                if (intent.getAction().equals("intent.action.refund")) {
                    // 收到退款原因后提交退款申请
                    refundReasonId = intent.getIntExtra("reasonID", -1);
                    refundReasonText = intent.getStringExtra("selectreasion");
                    // Submits the refund as soon as the reason arrives, using the two fields just
                    // set.
                    sendRequest(1);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.refund");
        // The permission argument limits delivery to broadcasters that hold that permission.
        registerReceiver(refundReceiver, filter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the bill is reloaded after returning from
        // screens such as the recharge screen.
        sendRequest(0);
    }

    @Override
    protected void onDestroy() {
        if (refundReceiver != null) {
            unregisterReceiver(refundReceiver);
            refundReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * flag picks the endpoint and is also passed as the request id, so updateUi can tell the
     * responses apart: 0 loads the detail, 1 submits a refund, 2 cancels. Any other value sends
     * nothing.
     */
    protected void sendRequest(int flag) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        String url;
        Bundle params = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (flag) {
            case 0:
                showProgressBar();
                params.putString("billingID", billingId);
                url = host + "/v3/student/billing/detail";
                request.setUseCache(false);
                request.requestGet(url, 0, params, null, handler);
                break;
            case 1:
                showProgressBar();
                params.putLong("json_prefixbillingID", Long.parseLong(billingId));
                // Example: reason id 2 sends only reasonID=2; reason id 4 with text also sends
                // reasonText; with no reason received (-1), only billingID goes out.
                if (refundReasonId != -1)
                    params.putInt("json_prefixreasonID", refundReasonId);
                if (refundReasonId == 4
                        && !StringUtil.isEmpty(refundReasonText))
                    params.putString("json_prefixreasonText", refundReasonText);
                url = host + "/v3/student/billing/savebillingrefund";
                request.setUseCache(false);
                request.requestGet(url, 1, params, null, handler);
                break;
            case 2:// 取消订单
                showProgressBar();
                params.putLong("json_prefixbillingID", Long.parseLong(billingId));
                url = host + "/v3/student/billing/cancelbilling";
                request.setUseCache(false);
                request.requestGet(url, 2, params, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url,
                            Bundle params, String data, boolean isCacheData) {
        super.updateUi(baseResult, flag, url, params, data, isCacheData);
        try {
            // data is parsed for every flag; a parse failure only hides the progress bar and logs
            // the exception.
            JSONObject json = new JSONObject(data);
            switch (flag) {
                case 0:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // Stored before it is displayed so the click handlers act on the same
                        // object the screen shows.
                        billDetail = BillDetailVO.buildFromjson(json.optJSONObject(
                                "data").optJSONObject("billingInfo"));
                        showBillDetail(billDetail);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                case 1:
                case 2:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // Reloads the detail so the status text and buttons reflect the refund or
                        // cancellation.
                        sendRequest(0);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    private void showBillDetail(BillDetailVO bill) {
        // Type 0 is the only one that shows the course-time rows and the teacher name. Types 1 to
        // 5 only set a fixed label, and other values leave the name unchanged.
        switch (bill.billingType) {
            case 0:
                courseTimeLayout.setVisibility(View.VISIBLE);
                courseTimeDescLayout.setVisibility(View.VISIBLE);
                nameText.setText(bill.teacherName);
                // Each course time becomes one line of date, time range and status separated by
                // two spaces. With no times, a waiting-for-schedule note is shown.
                if (bill.classCourseTimes.size() > 0) {
                    StringBuilder timeList = new StringBuilder();
                    for (int i = 0; i < bill.classCourseTimes.size(); i++) {
                        timeList.append(bill.classCourseTimes.get(i).courseDate);
                        timeList.append("  ");
                        timeList.append(bill.classCourseTimes.get(i).timeRegion);
                        timeList.append("  ");
                        timeList.append(bill.classCourseTimes.get(i).statusText);
                        timeList.append("\n");
                        courseTimeListText.setText(timeList.toString());
                    }
                } else {
                    courseTimeListText.setText("已购买，等待老师排课");
                }
                break;
            case 1:
                nameText.setText("账户充值");
                break;
            case 2:
                nameText.setText("退款");
                break;
            case 3:
                nameText.setText("推荐码奖励");
                break;
            case 4:
                nameText.setText("提现");
                break;
            case 5:
                nameText.setText("赠送锦旗");
                break;
        }
        if (StringUtil.isEmpty(bill.payTime))
            findViewById(R.id.rl_payTime).setVisibility(View.GONE);
        titleText.setText(bill.billingTypeName + " " + bill.memo);
        AsyncImgLoadEngine.getInstance().loadImage(bill.billingIcon, iconImage, R.drawable.default_avatar, null);
        statusText.setText(bill.statusText);
        billIdText.setText(billingId);
        createTimeText.setText(bill.createTime);
        payTimeText.setText(bill.payTime);
        // hourCount is shown with an hours suffix, for example 3 becomes "3小时".
        courseTimeText.setText(bill.hourCount + "小时");
        // 格式化金额
        priceText.setText(String.format("%.2f", bill.amount) + "元");
        // 操作细节
        setNaviRightButton("");
        payButton.setVisibility(View.INVISIBLE);
        // opType 1 labels the right button for a refund and opType 2 shows the pay button.
        // showCancelBtn == 1 then replaces the label with cancel, the same priority
        // onRightNaviBtnClick uses.
        if (bill.opType == 1)
            setNaviRightButton("申请退款");
        else if (bill.opType == 2)
            payButton.setVisibility(View.VISIBLE);
        if (bill.showCancelBtn == 1) {// 显示取消订单按钮
            setNaviRightButton("取消订单");
        }
    }

    /**
     * 提交支付
     */
    public void onPayClick(View view) {
        if (billDetail == null)
            return;
        // Only recharge bills (type 1) lead anywhere. AddMoneyActivity receives the order amount
        // and order number.
        if (billDetail.billingType == 1) {
            // 账户充值
            Intent intent = new Intent(this, AddMoneyActivity.class);
            intent.putExtra("amount", billDetail.orderAmount);
            intent.putExtra("orderNo", billDetail.orderNo);
            startActivity(intent);
        }
    }

    /**
     * 申请退款
     */
    public void onRefundClick(View view) {

    }

    /**
     * 联系老师
     */
    public void onContactTeacherClick(View view) {

    }

    @Override
    public void onRightNaviBtnClick(View v) {
        if (billDetail == null)
            return;
        // Cancel takes priority when showCancelBtn is 1, so the refund dialog only opens when the
        // button was labelled for a refund.
        if (billDetail.opType == 1 && billDetail.showCancelBtn != 1) {
            // 退款
            if (billDetail.refundReasons == null)
                billDetail.refundReasons = new ArrayList<>();
            DialogUtils.showRefundDialog(BillDetailActivity.this,
                    billDetail.teacherID,
                    billDetail.teacherName,
                    billDetail.teacherHeadPic,
                    billDetail.cancelConfirmText2,
                    billDetail.refundReasons);
        } else if (billDetail.showCancelBtn == 1) {
            // 取消订单
            new AlertDialog.Builder(BillDetailActivity.this)
                    .setMessage("确定要取消订单吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the cancel request; its response reloads the detail in
                            // updateUi.
                            sendRequest(2);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // After a successful payment that did not come from the fromZhangDanInter path, the user
        // returns to the teacher detail screen instead of the previous one.
        if (isPaySuccess && !fromZhangDanInter) {
            Intent intent = new Intent(this, TeacherDetailActivityNew.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing teacher detail instance to the front
            // and removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the left navigation button, so the system back key and the on-screen back
        // button behave alike.
        if (isPaySuccess && !fromZhangDanInter) {
            Intent intent = new Intent(this, TeacherDetailActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
