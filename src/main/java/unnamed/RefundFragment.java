/*
 * The first refund step: it fetches cancel-order details for an order and shows them as a
 * confirmation page before the reason step. initWidget reads orderNo from the arguments; without
 * one it shows a toast, looks up no views and sends no request. loadOrderInfo posts orderNo, and
 * updateUi builds cancelOrderInfo from the response's "data" and calls bindOrderInfo. That method
 * fills the views and only then wires the withdraw button, which passes orderNo and
 * cancelOrderInfo on to RefundReasonFragment.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CancelOrderInfoVO;
import com.galravo.enjoystudy.R;

import org.json.JSONObject;

/**
 * 申请退款-step1 退款进度确认
 */
public class RefundFragment extends BaseFragment {

    private TextView courseTitle;
    private TextView totalHourCount;
    private TextView actualAmount;
    private TextView finishHourCount;
    private TextView refundHourCount;
    private RelativeLayout goneMemoLayout;
    private TextView goneMemoText;
    private RelativeLayout arrivedMemoLayout;
    private TextView arrivedMemoText;
    private TextView refundAmountInteger;
    private TextView refundAmountDot;
    private TextView refundTipText;
    private Button withdrawButton;

    /**
     * Required; it is read from the "orderNo" argument.
     */
    private String orderNo;
    /**
     * Filled by updateUi, and handed to the next step as a Serializable.
     */
    private CancelOrderInfoVO cancelOrderInfo;

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_order_refund;
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        setNaviHeadTitle(getResources().getString(R.string.title_withdraw));
        setNaviLeftButton(R.drawable.back_icon_bg);

        Bundle bundle = getArguments();

        if (bundle!=null) {
            orderNo = bundle.getString("orderNo");
        }

        // With an empty orderNo the view fields stay null, which is safe only because no request
        // is sent and bindOrderInfo never runs.
        if (StringUtil.isEmpty(orderNo)) {
            showToast("数据传入有误，请返回重试");
        } else {
            courseTitle = (TextView) v.findViewById(R.id.tv_courseTitle);
            totalHourCount = (TextView) v.findViewById(R.id.tv_totalHourCount);
            actualAmount = (TextView) v.findViewById(R.id.tv_actualAmount);
            finishHourCount = (TextView) v.findViewById(R.id.tv_finishHourCount);
            refundHourCount = (TextView) v.findViewById(R.id.tv_refundHourCount);
            goneMemoText = (TextView) v.findViewById(R.id.tv_refundGoneCourseMemo);
            goneMemoLayout = (RelativeLayout) v.findViewById(R.id.rl_refundGoneCourseMemo);
            arrivedMemoText = (TextView) v.findViewById(R.id.tv_refundArrivedCourseMemo);
            arrivedMemoLayout = (RelativeLayout) v.findViewById(R.id.rl_refundArrivedCourseMemo);
            refundAmountInteger = (TextView) v.findViewById(R.id.tv_refundAmount_integer);
            refundAmountDot = (TextView) v.findViewById(R.id.tv_refundAmount_dot);
            refundTipText = (TextView) v.findViewById(R.id.tv_refundTip);
            withdrawButton = (Button) v.findViewById(R.id.btn_withdraw);

            // Called after every view is found, because bindOrderInfo writes into them.
            loadOrderInfo();
        }
    }

    /**
     * 返回按钮的点击事件
     */
    @Override
    public void onLeftNaviBtnClick(View v) {
        // Logging failures are caught so the back navigation still happens.
        try {
            StaticLogUtils.logPageEvent(activity, "order_refund", "back_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLeftNaviBtnClick(v);
    }

    /**
     * 加载UI数据
     */
    public void bindOrderInfo() {
        // When orderInfo is null nothing is bound and the withdraw button gets no listener.
        if (cancelOrderInfo.orderInfo!=null) {
            courseTitle.setText(cancelOrderInfo.orderInfo.teacherName + "-" + cancelOrderInfo.orderInfo.subjectName + cancelOrderInfo.orderInfo.courseTitle);
            totalHourCount.setText(getString(R.string.refund_hour, cancelOrderInfo.orderInfo.totalHourCount + ""));
            actualAmount.setText(cancelOrderInfo.orderInfo.actualAmount + "");
            finishHourCount.setText(getString(R.string.refund_hour, cancelOrderInfo.orderInfo.finishHourCount + ""));
            refundHourCount.setText(getString(R.string.refund_hour, cancelOrderInfo.orderInfo.refundHourCount));

            // Each memo row is hidden when its text is empty and shown with the text otherwise.
            if (StringUtil.isEmpty(cancelOrderInfo.orderInfo.refundGoneCourseMemo)) {
                goneMemoLayout.setVisibility(View.GONE);
            } else {
                goneMemoLayout.setVisibility(View.VISIBLE);
                goneMemoText.setText(cancelOrderInfo.orderInfo.refundGoneCourseMemo);
            }

            if (StringUtil.isEmpty(cancelOrderInfo.orderInfo.refundArrivedCourseMemo)) {
                arrivedMemoLayout.setVisibility(View.GONE);
            } else {
                arrivedMemoLayout.setVisibility(View.VISIBLE);
                arrivedMemoText.setText(cancelOrderInfo.orderInfo.refundArrivedCourseMemo);
            }

            // The amount's string form is split on the decimal point; for example, "12.5" gives
            // "12" and "5".
            String[] amounts = (cancelOrderInfo.orderInfo.refundAmount+"").split("\\.");
            refundAmountInteger.setText(amounts[0]);
            // Pads a one-digit fraction to two, so "5" shows as ".50" while "25" shows as ".25".
            if (amounts[1].length()==1) {
                refundAmountDot.setText("."+amounts[1]+"0");
            } else {
                refundAmountDot.setText("."+amounts[1]);
            }

            refundTipText.setText(cancelOrderInfo.orderInfo.refundTip);

            // The listener is set only after the data is bound, so tapping before the load
            // finishes does nothing here.
            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        StaticLogUtils.logPageEvent(activity, "order_refund", "apply_refund_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle param = new Bundle();
                    param.putString("orderNo", orderNo);
                    // Passes the loaded details on so the reason step needs no second fetch.
                    param.putSerializable("cancelOrder", cancelOrderInfo);
                    RefundReasonFragment orderRefundReasonFragment = new RefundReasonFragment();
                    orderRefundReasonFragment.setArguments(param);
                    switchFragment(orderRefundReasonFragment);
                }
            });
        }
    }

    /**
     * 加载退款订单信息
     */
    public void loadOrderInfo() {
        Handler handler = getDefaultNetworkHandler();
        try {
            // Hidden again in updateUi for flag 0, or in the catch if sending throws.
            activity.showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(activity);
            Bundle bundleParams = getParamsBundle();
            String url = activity.host + "/v3/student/course/cancelorderinfo";
            bundleParams.putString("orderNo", orderNo);
            request.setNeedAttachedAuthId(false);
            // Flag 0 ties the response to the branch in updateUi, and no auth id is attached.
            request.requestPost(url, 0, bundleParams, null, handler);
        } catch (Exception e) {
            activity.hideProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);

        if (flag == 0) {
            activity.hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                // Status 200 parses "data"; a null result leaves the page unbound. Any other
                // status shows the server message.
                if (jsonObject.optInt("status") == 200) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    cancelOrderInfo = CancelOrderInfoVO.buildBeanFromJson(json);
                    if (cancelOrderInfo!=null) {
                        bindOrderInfo();
                    }
                } else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("数据传入有误，请返回重试");
            }
        }
    }

    public void switchFragment(BaseFragment fragment) {
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            // Uses commit(), so this must run before the activity saves its state. The new page is
            // added to the back stack so Back returns to this step.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
                    .replace(R.id.content, fragment, fragment.getSimpleClassName()).addToBackStack(null).commit();
        }
    }

}
