/*
 * Runs a course enrollment screen: it shows the course, its hour count and price, then applies a
 * first-order discount, picked coupons, a referral code and referred-student phone numbers, and
 * keeps a payable total on screen before creating the order. Control starts in bindViews once the
 * activity exists. It either asks the server for a purchase check (request 3) or, for courseType
 * 2, binds the course straight away. Every network reply returns through updateUi, keyed by
 * request code: 3 check, 4 order create, 5 referral-code owner, 8 referred-phone check. The fields
 * amount, discountPrice, couponAmount and recStuDeduction are shared state; each input handler
 * updates them and then calls refreshTotal. The public fields must be filled in before
 * onActivityCreated, because bindViews reads them.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrollment order screen; all click and text behaviour is wired through anonymous listeners
 * created in bindViews.
 */
public class CourseOrderFragment extends BaseFragment implements View.OnClickListener {

    private Button goToPayButton;
    private EditText couponInput;
    private RelativeLayout teacherInfoLayout;
    private ImageView teacherAvatar;
    private TextView teacherPhoneView;
    private TextView orderAmountView;
    private TextView referrerHintView;
    private LinearLayout referrerCodeLayout;
    private RelativeLayout mainLayout;
    private LinearLayout firstOrderLayout;
    private TextView firstOrderPriceView;
    private TextView firstOrderTitleView;
    private TextView firstOrderDescView;
    private LinearLayout recStuLayout;
    private TextView recStuTitleView;
    private TextView recStuDescView;
    private AutoLineBreakLayout recStuContainer;
    private TextView recOneStuToTeacherView;
    private LinearLayout recStuTipLayout;
    private TextView recStuSubtractPriceView;
    private TextView recOneStuTipView;

    /**
     * First-order discount in currency: amount * promoInfo.discountRate when promoInfo.isFirst is
     * 1, otherwise 0. It is recomputed whenever the hour count changes.
     */
    private double discountPrice;
    /**
     * Total value of the coupons returned by the coupon picker in onActivityResult; 0 means no
     * coupon is applied.
     */
    private double couponAmount;
    /**
     * Referral code. It starts from promoInfo.defCode and is re-read from the input box in
     * submitOrder when that box is visible.
     */
    private String couponCode;
    /**
     * Copied from the purchase-check reply, and sent with the order only when couponCode is
     * non-empty.
     */
    private double discountAmount;
    /**
     * Coupon ids returned by the picker. They are handed back to the picker when it reopens and
     * are joined with commas on submit.
     */
    private long[] couponIds;
    /**
     * Limit on referred-student input rows, taken from recStuInfo. While still 0, adding the first
     * row hides the add button at once, because the child count of 1 is already at or above 0.
     */
    private int recStuMaxCount;
    public String courseName;
    public String courseDesc;

    /**
     * Order inputs set by whoever creates the fragment. The hour stepper overwrites hourCount and
     * amount as it runs.
     */
    public long teacherId;
    public int courseType;
    public long classCourseId;
    /**
     * Price per hour; amount is always recomputed as price * hourCount.
     */
    public double price;
    public int subjectId;
    public double amount;
    public double hourCount;
    /**
     * Parsed purchase-check reply, null until request 3 succeeds. The coupon picker and the
     * first-order discount both check it for null before use.
     */
    public TuiJianCodeANDClassCourseCheckVO promoInfo;

    private TextView courseTitleView, courseNameView, pricePerHourView, hourCountView, hourCountText;
    private LinearLayout priceLayout, selectHourLayout;
    private ImageView minusButton, plusButton;
    private LinearLayout couponLayout;
    private TextView couponText;
    private TextView noCanUseWarnView;
    private TextView noCanUseCodeView;
    private LinearLayout useCouponLayout;

    /**
     * Callback of the latest referred-phone check. Only one is kept, so a new check replaces any
     * earlier one still waiting on the server.
     */
    private PhoneCheckListener phoneCheckListener;

    /**
     * Whole-number copy of hourCount that the minus and plus buttons keep within 2 to 100.
     */
    int selectedHours = 20;

    /**
     * Confirmed referred phone numbers. Duplicates are rejected before the server check, and the
     * list size drives recStuDeduction.
     */
    private ArrayList<String> recStuPhones = new ArrayList<>();

    // 0: new input row added, 1: phone entered but not confirmed, 2: no unconfirmed input row
    private int recStuState = 2;

    /**
     * Deduction granted for each confirmed referred student, taken from recStuInfo.
     */
    private double recStuPrice;

    /**
     * recStuPrice times the number of confirmed phones; for example, 3 phones at 10.0 give 30.0.
     */
    private double recStuDeduction;

    /**
     * Returns an empty fragment; the caller must still set the public order fields before the view
     * is bound.
     */
    public static CourseOrderFragment newInstance() {
        CourseOrderFragment fragment = new CourseOrderFragment();
        return fragment;
    }

    /**
     * Only inflates the layout; views are looked up and wired later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_report_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * bindViews uses activity for the progress bar and the inflater, so binding is skipped
     * completely when activity is null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            setNaviHeadTitle("课程报名");
            setNaviLeftButton(R.drawable.back_icon);
            bindViews(getView());
        }
    }

    /**
     * Logs the back click with the current courseType before the base class handles navigation.
     */
    @Override
    public void onLeftNaviBtnClick(View v) {
        StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "back_click", "type", "" + courseType);
        super.onLeftNaviBtnClick(v);
    }

    /**
     * Looks up views, wires all listeners, seeds the hour count and amount from courseType, and
     * then starts loading data. The seeding must come first because requestData(3) sends hourCount
     * and amount.
     */
    private void bindViews(View view) {

        activity.setProgressbarCancel(false);

        goToPayButton = (Button) view.findViewById(R.id.btn_gotopay);
        courseNameView = (TextView) view.findViewById(R.id.tv_courseName);
        priceLayout = (LinearLayout) view.findViewById(R.id.ll_onetooneortiyanke_price);
        courseTitleView = (TextView) view.findViewById(R.id.tv_courseTitle);
        pricePerHourView = (TextView) view.findViewById(R.id.tv_priceeveryhour);
        hourCountView = (TextView) view.findViewById(R.id.tv_hourcount);
        selectHourLayout = (LinearLayout) view.findViewById(R.id.ll_selectcoursehour);
        minusButton = (ImageView) view.findViewById(R.id.iv_minus);
        hourCountText = (TextView) view.findViewById(R.id.tv_onetoonehourcount);
        plusButton = (ImageView) view.findViewById(R.id.iv_plus);
        couponLayout = (LinearLayout) view.findViewById(R.id.ll_selectcoupon);
        couponText = (TextView) view.findViewById(R.id.tv_coupon);

        noCanUseWarnView = (TextView) view.findViewById(R.id.tv_nocanusewarn);
        noCanUseCodeView = (TextView) view.findViewById(R.id.tv_nocanusetuijianma);
        useCouponLayout = (LinearLayout) view.findViewById(R.id.ll_usecoupon);
        couponInput = (EditText) view.findViewById(R.id.et_inputcoupon);
        teacherInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_teacherinfo);

        teacherAvatar = (ImageView) view.findViewById(R.id.iv_contacts_avatar);
        teacherPhoneView = (TextView) view.findViewById(R.id.tv_teacherphone);

        orderAmountView = (TextView) view.findViewById(R.id.tv_orderAcount);
        referrerHintView = (TextView) view.findViewById(R.id.tv_youusehistuijianma);
        referrerCodeLayout = (LinearLayout) view.findViewById(R.id.ll_tuijianma);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);

        firstOrderLayout = (LinearLayout) view.findViewById(R.id.ll_firstorder);
        firstOrderPriceView = (TextView) view.findViewById(R.id.tv_firstorderprice);
        firstOrderTitleView = (TextView) view.findViewById(R.id.tv_firstordertitle);
        firstOrderDescView = (TextView) view.findViewById(R.id.tv_firstorderdescription);

        recStuLayout = (LinearLayout) view.findViewById(R.id.llRecStuArea);
        recStuTitleView = (TextView) view.findViewById(R.id.tvRecStuTitle);
        recStuDescView = (TextView) view.findViewById(R.id.tvRecStuDesc);
        recStuContainer = (AutoLineBreakLayout) view.findViewById(R.id.alRecStuContainer);
        recOneStuToTeacherView = (TextView) view.findViewById(R.id.tvRecOneStuToTeacher);
        recStuTipLayout = (LinearLayout) view.findViewById(R.id.llRecStuTip);
        recStuSubtractPriceView = (TextView) view.findViewById(R.id.tvRecStuSubstractPrice);
        recOneStuTipView = (TextView) view.findViewById(R.id.tvRecOneStuToTip);

        // A new row can be added only when no row is waiting for confirmation (state 2). Otherwise
        // the user is told to finish the current one.
        recOneStuToTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recStuState == 2) {
                    addRecStuInput();
                    if (recStuContainer.getChildCount() > 0) {
                        recOneStuToTeacherView.setText(getResources().getString(R.string.rec_student_more));
                    }
                    // With recStuMaxCount 3, adding the third row brings the child count to 3 and
                    // hides the button; deleting a row shows it again.
                    if (recStuContainer.getChildCount() >= recStuMaxCount) {
                        recOneStuToTeacherView.setVisibility(View.GONE);
                    }
                } else {
                    showToast("请您先完成上面的推荐哦");
                }
            }
        });

        // Type 1 starts at 20 hours and type 0 is fixed at 1 hour; any other type keeps the
        // caller's hourCount and amount. For example, price 80.0 with type 1 gives amount 1600.0.
        if (courseType == 1) {
            hourCountText.setText("20");
            selectedHours = 20;
            hourCount = 20;
            amount = hourCount * price;
        } else if (courseType == 0) {
            selectedHours = 1;
            hourCount = 1;
            amount = hourCount * price;
        }

        // Decrements only while above 2, so 2 is the lowest count. The handler recomputes amount
        // and the first-order discount before refreshing the total, and shows a different minus
        // icon at the lower bound.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHours > 2) {
                    selectedHours--;
                    hourCountText.setText("" + selectedHours);
                    hourCount = selectedHours;
                    amount = price * hourCount;
                    // With 19 hours at 80.0, amount is 1520.0, and a discountRate of 0.1 gives
                    // discountPrice 152.0.
                    if (promoInfo != null && promoInfo.isFirst == 1) {
                        discountPrice = amount * promoInfo.discountRate;
                        firstOrderPriceView.setText("-" + DynamicTextHelper.formatPrice(discountPrice) + "元");
                    } else {
                        discountPrice = 0;
                    }
                    refreshTotal();
                    if (hourCount == 2) {
                        minusButton.setImageResource(R.drawable.reduce_icon);
                    } else {
                        minusButton.setImageResource(R.drawable.reduce2_icon);
                    }
                    plusButton.setImageResource(R.drawable.increase_icon);
                    // The type is logged as "1" because bindCourseInfo makes the hour stepper
                    // visible only for courseType 1.
                    StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "hour_reduce", "type", "1", "hour", "" + selectedHours);
                }
            }
        });

        // Mirrors the minus handler with an upper bound of 100, and swaps the plus icon when the
        // count reaches 100.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHours < 100) {
                    selectedHours++;
                    hourCountText.setText("" + selectedHours);
                    hourCount = selectedHours;
                    amount = price * hourCount;
                    if (promoInfo != null && promoInfo.isFirst == 1) {
                        discountPrice = amount * promoInfo.discountRate;
                        firstOrderPriceView.setText("-" + DynamicTextHelper.formatPrice(discountPrice) + "元");
                    } else {
                        discountPrice = 0;
                    }
                    refreshTotal();
                    if (hourCount == 100) {
                        plusButton.setImageResource(R.drawable.increase2_icon);
                    } else {
                        plusButton.setImageResource(R.drawable.increase_icon);
                    }
                    minusButton.setImageResource(R.drawable.reduce2_icon);
                    StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "hour_add", "type", "1", "hour", "" + selectedHours);
                }
            }
        });

        // Opens the coupon picker only after promoInfo has loaded. It passes the current hours,
        // amount and chosen coupons, and uses request code 2, which onActivityResult matches.
        couponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && promoInfo != null) {
                    StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "coupon_list_click", "type", "" + courseType);
                    ActivityLauncher.openSaleTicketSelect(activity, CourseOrderFragment.this, teacherId, courseType, subjectId, classCourseId, hourCount, amount, couponIds, couponAmount, 2);
                }
            }
        });

        // submitOrder sends request 4; the reply is handled in updateUi case 4.
        goToPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    submitOrder();
                    if (courseType == 0) {
                        StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "pay_click", "type", "0");
                    } else if (courseType == 1) {
                        StaticLogUtils.logEvent(activity, "teacher_detail_enroll", "pay_click", "type", "1");
                    }
                }
            }

        });
        // When the trimmed code is exactly 5 characters, looks up its owner with request 5; any
        // other length hides the referrer panel.
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 5) {
                    requestData(5);
                } else {
                    teacherInfoLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Type 2 skips the purchase check and binds with promoInfo still null. In that case
        // bindCourseInfo fills only the basic course text and leaves the promo areas and the
        // mainLayout visibility unchanged.
        if (courseType != 2) {
            requestData(3);
        } else {
            bindCourseInfo();
        }
    }

    /**
     * Adds one referred-student row with a phone field and a button. The button tag runs 0 (new,
     * disabled), 1 (11 characters typed), then 2 (confirmed, button now deletes the row).
     */
    private void addRecStuInput() {
        recStuContainer.setVisibility(View.VISIBLE);
        final View rootView = activity.getLayoutInflater()
                .inflate(R.layout.item_input_rec_stu, null);
        final EditText etInputRecStuPhone = (EditText) rootView.findViewById(R.id.etInputRecStuPhone);
        final Button btnRecStu = (Button) rootView.findViewById(R.id.btnRecStu);
        etInputRecStuPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button once the trimmed length reaches 11. Shortening the text
                // afterwards does not reset the tag or state, so the click handler validates the
                // number again.
                if (s.toString().trim().length() == 11) {
                    btnRecStu.setEnabled(true);
                    btnRecStu.setTag(1);
                    recStuState = 1;
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        btnRecStu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String phone = etInputRecStuPhone.getText().toString().trim();
                // The tag is a boxed Integer, so equals(1) compares against the autoboxed value
                // rather than comparing references.
                if (view.getTag().equals(1)) {
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入手机号码");
                    } else if (phone.length() >= 11 && phone.startsWith("1")) {
                        if (recStuPhones.size() > 0) {
                            for (String p : recStuPhones) {
                                if (p.equals(phone)) {
                                    showToast("该号码已被输入过，请重新输入");
                                    return;
                                }
                            }
                        }
                        // This callback runs only when updateUi case 8 gets status 0. It stores
                        // the phone, locks the field, turns the button into delete (tag 2) and
                        // returns the state to 2 so a new row can be added.
                        checkRecStuPhone(phone, new PhoneCheckListener() {
                            @Override
                            public void onPhoneChecked() {
                                recStuPhones.add(phone);
                                btnRecStu.setText("删除");
                                btnRecStu.setTag(2);
                                recStuState = 2;
                                btnRecStu.setBackgroundResource(R.drawable.red_bt_nocorner_bg);
                                activity.hideSoftInput();
                                etInputRecStuPhone.setEnabled(false);
                                etInputRecStuPhone.clearFocus();
                                updateRecStuPrice();
                            }
                        });
                    } else {
                        showToast("您推荐的手机号码格式不正确");
                    }
                } else if (view.getTag().equals(2)) {
                    recStuPhones.remove(phone);
                    updateRecStuPrice();
                    if (recStuPhones.size() <= 0) {
                        recStuTipLayout.setVisibility(View.GONE);
                    }
                    recStuContainer.removeView(rootView);
                    if (recStuContainer.getChildCount() <= 0) {
                        recStuContainer.setVisibility(View.GONE);
                        recOneStuToTeacherView.setText(getResources().getString(R.string.rec_student));
                    }
                    if (recStuContainer.getChildCount() < recStuMaxCount) {
                        recOneStuToTeacherView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A new row starts disabled with tag 0 and state 0, so the add button refuses further rows
        // until this one is confirmed.
        btnRecStu.setEnabled(false);
        btnRecStu.setTag(0);
        recStuState = 0;
        AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, DensityUtil.dip2px(activity, 5));
        recStuContainer.addView(rootView, lp);
    }

    /**
     * Recomputes the referred-student deduction and its tip texts, then the total. For example, 2
     * phones at 15.0 show 30.0 off.
     */
    private void updateRecStuPrice() {
        recStuDeduction = recStuPrice * recStuPhones.size();
        recStuTipLayout.setVisibility(View.VISIBLE);
        recOneStuTipView.setText(getString(R.string.rec_student_tip, recStuPhones.size()));
        recStuSubtractPriceView.setText(DynamicTextHelper.formatPrice(recStuDeduction) + "元");
        refreshTotal();
    }

    /**
     * Called when the server accepts a referred phone number.
     */
    public interface PhoneCheckListener {
        void onPhoneChecked();
    }

    /**
     * Posts the teacher id and phone as request 8. The reply arrives through the shared network
     * handler rather than per call, so the listener is kept in a field for updateUi to find.
     */
    protected void checkRecStuPhone(String phone, PhoneCheckListener onRecStuCheckPhoneListener) {
        if (activity != null) {
            activity.showProgressBar();
            phoneCheckListener = onRecStuCheckPhoneListener;
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            String url = activity.host + "/v3/student/teacher/recstucheckphone";
            bundle.putString("teacherid", "" + teacherId);
            bundle.putString("phone", phone);
            request.setCacheEnabled(false);
            request.requestPost(url, 8, bundle, null,
                    handler);
        }
    }

    /**
     * Code 3 sends a GET purchase check carrying the course, hours, price and amount. Code 5 POSTs
     * the trimmed referral code. Both bypass the cache.
     */
    protected void requestData(int requestCode) {
        if (activity != null) {
            activity.showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            String url = null;
            switch (requestCode) {
                case 3:
                    bundle.putLong("json_prefixteacherID", teacherId);
                    bundle.putInt("json_prefixcourseType", courseType);
                    bundle.putInt("json_prefixsubjectID", subjectId);
                    bundle.putDouble("json_prefixhourCount", hourCount);
                    bundle.putDouble("json_prefixprice", price);
                    bundle.putDouble("json_prefixamount", amount);

                    url = activity.host + "/v3/student/teacher/buycoursecheck";
                    request.setCacheEnabled(false);
                    request.requestGet(url, requestCode, bundle, null, handler);
                    break;
                case 5:
                    url = activity.host + "/v3/couponcode/getownerinfo";
                    bundle.putString("couponcode", couponInput.getText().toString().trim());
                    request.setCacheEnabled(false);
                    request.requestPost(url, requestCode, bundle, null, handler);
                    break;
            }
        }
    }

    /**
     * Hides the progress bar, then routes a status-200 reply by request code. Any other status
     * shows the server message in a dialog. JSON parse errors are printed and otherwise ignored.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle,
                            String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        activity.hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            int resultStatus = json.optInt("status", 0);
            if (resultStatus == 200) {
                switch (flag) {
                    case 3:
                        // Builds promoInfo from the data string and copies its discountAmount.
                        // bindCourseInfo runs even when the parse gives null.
                        promoInfo = TuiJianCodeANDClassCourseCheckVO.bulidFromJson(new JSONObject(json.optString("data")));
                        if (promoInfo != null)
                            discountAmount = promoInfo.discountAmount;
                        bindCourseInfo();
                        break;
                    case 4:
                        JSONObject jsonObject = json.optJSONObject("data");
                        if (jsonObject != null) {
                            // paymentStatus 0 opens the payment screen with the order number and
                            // the amounts. Any other status opens the result screen, labelled "无"
                            // when couponAmount is 0, or else with the coupon amount to two
                            // decimals (12.5 becomes 12.50). A missing paymentStatus throws
                            // JSONException, which the outer catch handles.
                            if (jsonObject.getInt("paymentStatus") == 0) {
                                String isShowCard = jsonObject.optString("showCard");
                                String cardTipInfo = jsonObject.optString("cardTipInfo");
                                ActivityLauncher.openCoursePay(activity,
                                        jsonObject.optString("orderNo"), jsonObject.optDouble("orderAmount"),
                                        jsonObject.optDouble("accountAmount"), 0, teacherId, courseName, isShowCard, cardTipInfo);

                            } else if (amount == 0 && couponAmount == 0) {
                                ActivityLauncher.openPayResult(activity, jsonObject.optString("orderNo"), amount, "无", courseName, teacherId, 1, 0, "", "");
                            } else if (couponAmount == 0) {
                                ActivityLauncher
                                        .openPayResult(activity, jsonObject.optString("orderNo"), amount, "无", courseName,
                                                teacherId, 1, 0, "", "");
                            } else {
                                ActivityLauncher
                                        .openPayResult(activity, jsonObject.optString("orderNo"), amount,
                                                "优惠券" + new DecimalFormat("0.00").format(couponAmount) + "元", courseName,
                                                teacherId, 1, 0, "", "");
                            }
                        }
                        break;
                    case 5:
                        // userExisted 0 shows the server hint and hides the referrer panel; any
                        // other value shows the returned owner info.
                        JSONObject jsonData2 = json.optJSONObject("data");
                        if (jsonData2.optInt("userExisted") == 0) {
                            DialogUtils.showFollowDialog(activity, "提示", jsonData2.optString("hintText"), "确定", null, null, null);
                            teacherInfoLayout.setVisibility(View.GONE);
                        } else {
                            TuiJianCodeANDClassCourseCheckVO.Referrer referrer = TuiJianCodeANDClassCourseCheckVO.Referrer.
                                    bulidFromJson(jsonData2.optJSONObject("userInfo"));
                            showReferrer(referrer);
                        }
                        break;
                    case 8:
                        // The nested status decides the result: 0 confirms the phone through the
                        // stored callback, 1 shows the server description, and other values do
                        // nothing.
                        JSONObject jsonRecStuCheckPhone = json.optJSONObject("data");
                        int status = jsonRecStuCheckPhone.optInt("status");
                        if (status == 0) {
                            if (phoneCheckListener != null) {
                                phoneCheckListener.onPhoneChecked();
                            }
                        } else if (status == 1) {
                            DialogUtils.showFollowDialog(activity, "提示", jsonRecStuCheckPhone.optString("desc"), "确定", null, null, null);
                        }
                        break;
                }
            } else {
                try {
                    DialogUtils.showFollowDialog(activity, "提示", json.optString("message"), "确定", null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the first-order discount and fills in the course text, then shows the price or
     * hour-stepper layout that matches courseType. When promoInfo exists it also applies the
     * discount, code areas, referrer and referred-student settings, recalculates the total and
     * reveals the main layout. For example, amount 1600.0 with rate 0.2 shows -320.0.
     */
    public void bindCourseInfo() {
        discountPrice = 0;
        courseNameView.setText(courseName);
        pricePerHourView.setText(DynamicTextHelper.formatPrice(price));
        if (courseType == 0) {
            hourCountView.setVisibility(View.VISIBLE);
            selectHourLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            courseTitleView.setVisibility(View.GONE);
        } else if (courseType == 1) {
            hourCountView.setVisibility(View.GONE);
            selectHourLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            courseTitleView.setVisibility(View.GONE);
        } else if (courseType == 2) {
            priceLayout.setVisibility(View.GONE);
            courseTitleView.setVisibility(View.VISIBLE);
            courseTitleView.setText(courseDesc);
        }
        if (promoInfo != null) {
            if (promoInfo.isFirst == 1) {
                discountPrice = amount * promoInfo.discountRate;
                firstOrderTitleView.setText(promoInfo.discountTitle);
                firstOrderDescView.setText(promoInfo.discountDesc);
                firstOrderPriceView.setText("-" + DynamicTextHelper.formatPrice(discountPrice) + "元");
                firstOrderLayout.setVisibility(View.VISIBLE);
            } else {
                firstOrderLayout.setVisibility(View.GONE);
            }

            couponText.setText("点击使用");
            if (promoInfo.showCodeArea2 == 1) {
                referrerCodeLayout.setVisibility(View.VISIBLE);
            } else {
                referrerCodeLayout.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(promoInfo.discountHintText)) {
                noCanUseWarnView.setText(promoInfo.discountHintText);
                noCanUseWarnView.setVisibility(View.VISIBLE);
            } else {
                noCanUseWarnView.setVisibility(View.GONE);
            }

            if (promoInfo.allowInput == 0) {
                couponInput.setEnabled(false);
            } else {
                couponInput.setEnabled(true);
            }

            if (!StringUtil.isEmpty(promoInfo.defCode)) {
                couponCode = promoInfo.defCode;
                // Setting the text fires the input watcher, so a 5-character default code also
                // triggers an owner lookup.
                couponInput.setText(promoInfo.defCode);
            }
            showReferrer(promoInfo.userInfo);

            // showRecStuInfo sets the row limit and per-student deduction that the add and delete
            // handlers rely on.
            if (promoInfo.showRecStuArea == 1) {
                recStuLayout.setVisibility(View.VISIBLE);
                showRecStuInfo(promoInfo.recStuInfo);
            } else {
                recStuLayout.setVisibility(View.GONE);
            }

            refreshTotal();

            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Total is amount - discountPrice - couponAmount - recStuDeduction, shown as 0 when the coupon
     * would push it below zero. For example, 1600 - 320 - 30 with a 50 coupon gives 1200, but a
     * 2000 coupon gives 0. An empty formatted value clears the field.
     */
    public void refreshTotal() {
        String baseSalary = null;
        if (amount - discountPrice - recStuDeduction >= couponAmount) {
            baseSalary = DynamicTextHelper.formatPrice(amount - discountPrice - couponAmount - recStuDeduction);
        } else {
            baseSalary = DynamicTextHelper.formatPrice(0.0);
        }

        if (!StringUtil.isEmpty(baseSalary)) {
            orderAmountView.setText("\u00A5" + baseSalary);
        } else {
            orderAmountView.setText("");
        }
    }

    /**
     * Hides the panel when the referrer is null or its picture, name and text are all empty.
     * Otherwise it loads a 100x100 thumbnail over a default avatar and fills in the texts.
     */
    public void showReferrer(TuiJianCodeANDClassCourseCheckVO.Referrer referrer) {
        if (referrer == null || (StringUtil.isEmpty(referrer.userHeadPic)
                && StringUtil.isEmpty(referrer.userName) && StringUtil.isEmpty(referrer.showText))) {
            teacherInfoLayout.setVisibility(View.GONE);
        } else {
            teacherInfoLayout.setVisibility(View.VISIBLE);
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(referrer.userHeadPic, 100, 100),
                    teacherAvatar, R.drawable.default_avatar, null);
            teacherPhoneView.setText(referrer.userName);
            referrerHintView.setText(referrer.showText);
        }
    }

    /**
     * A null recStuInfo keeps the previous limit and price, which start at 0.
     */
    public void showRecStuInfo(TuiJianCodeANDClassCourseCheckVO.RecStuInfo recStuInfo) {
        if (recStuInfo != null) {
            recStuTitleView.setText(recStuInfo.recStuTitle);
            recStuDescView.setText(recStuInfo.recStuDesc);
            recStuMaxCount = recStuInfo.recStuMaxCount;
            recStuPrice = recStuInfo.recStuPrice;
        }
    }

    /**
     * Rejects a code of 1 to 4 characters; an empty code or one of 5 or more characters passes.
     * When the input is hidden, couponCode keeps its default value. Class course id and subject id
     * are sent only when positive. The order is sent as request 4.
     */
    public void submitOrder() {
        if (activity != null) {
            if (couponInput.getVisibility() == View.VISIBLE) {
                couponCode = couponInput.getText().toString().trim();
                if (couponCode.length() > 0 && couponCode.length() < 5) {
                    showToast("推荐码为5位～");
                    return;
                }
            }
            activity.showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(activity);
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            bundle.putLong("json_prefixteacherID", teacherId);
            if (classCourseId > 0)
                bundle.putLong("json_prefixclassCourseID", classCourseId);
            if (subjectId > 0)
                bundle.putInt("json_prefixsubjectID", subjectId);
            bundle.putInt("json_prefixcourseType", courseType);
            bundle.putDouble("json_prefixhourCount", hourCount);
            bundle.putDouble("json_prefixprice", price);
            bundle.putDouble("json_prefixamount", amount);
            if (couponCode != null && couponCode.length() != 0) {
                bundle.putDouble("json_prefixdiscountAmount", discountAmount);
            }
            if (couponIds != null && couponIds.length > 0) {
                // Joins ids with commas and no trailing comma; for example, {3, 7, 9} becomes
                // "3,7,9".
                String couponIDs = "";
                for (int i = 0; i < couponIds.length; i++) {
                    couponIDs = couponIDs + couponIds[i];
                    if (i != couponIds.length - 1) {
                        couponIDs += ",";
                    }
                }
                bundle.putString("json_prefixcouponIDs", couponIDs);
                bundle.putDouble("json_prefixcouponAmount", couponAmount);
            }
            if (couponCode != null)
                bundle.putString("json_prefixcouponCode", couponCode);

            // Appends a comma after every phone, then drops the last character to remove the final
            // comma.
            if (recStuPhones.size() > 0) {
                StringBuffer phoneBuffer = new StringBuffer();
                for (String phone : recStuPhones) {
                    phoneBuffer.append(phone).append(",");
                }
                bundle.putString("json_prefixrecPhones", phoneBuffer.substring(0, phoneBuffer.length() - 1));
            }

            String url = activity.host + "/v3/student/order/create";
            request.setCacheEnabled(false);
            request.requestGet(url, 4, bundle, null, handler);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the coupon-picker launch; null data keeps the previous selection.
        // The label uses default double formatting, so 20.0 shows as "已优惠20.0元".
        if (requestCode == 2) {
            if (data != null) {
                couponIds = data.getLongArrayExtra("couponIDs");
                couponAmount = data.getDoubleExtra("couponAmount", 0);
                if (couponIds != null && couponIds.length > 0 && couponAmount != 0) {
                    couponText.setText("已优惠" + couponAmount + "元");
                } else {
                    couponText.setText("点击使用");
                }
                refreshTotal();
            }
        }
    }
}
