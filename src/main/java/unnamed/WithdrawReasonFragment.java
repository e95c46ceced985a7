/*
 * Handles withdrawing from a course with a refund. initWidget reads the course and cancel info
 * from the arguments, builds an input filter, and calls bindCourseInfo. bindCourseInfo renders
 * each refund reason as a selectable row, where the last row is a free-text "other" reason with a
 * 100-character counter, and splits the confirm text on '|' into up to three lines. The row click
 * handlers and the text watcher fill selectedReason, otherReasonSelected and otherReasonText.
 * requestRefund reads those fields when the withdraw button sends the refund request. updateUi
 * then either broadcasts refresh intents and shows a success dialog that leads to the balance or
 * coupon page, or shows a failure dialog with a retry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CancelCourseInfoVO;
import com.galravo.enjoystudy.vo.CourseListVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 退款退课
 */
public class WithdrawReasonFragment extends BaseFragment {

    /**
     * Applied to every reason's edit box in addReasonItem, so it must be created before
     * bindCourseInfo runs, as initWidget does.
     */
    public InputFilter wordFilter;
    private LinearLayout reasonContainer;
    private Button withdrawButton;
    private TextView cancelConfirmText;
    private TextView withdrawFeeText;
    private TextView refundTipText;

    private CourseListVO course;
    private CancelCourseInfoVO cancelInfo;
    /**
     * Stays null until a row is clicked; the withdraw button's handler checks it before sending a
     * request.
     */
    private CancelCourseInfoVO.RefundReason selectedReason;
    /**
     * Holds one entry per rendered row so updateReasonSelection can restyle every row when any row
     * is clicked.
     */
    private List<ReasonViewHolder> reasonHolders = new ArrayList<>();
    /**
     * True while the last, free-text row is the selected one; requestRefund then sends the typed
     * text instead of the stored reason text.
     */
    private boolean otherReasonSelected = false;
    /**
     * Updated by WordCountWatcher on every change to the edit box.
     */
    private String otherReasonText = "";

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_withdraw_reason;
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        setNaviHeadTitle(activity.getResources().getString(R.string.title_withdraw));
        setNaviLeftButton(R.drawable.back_icon_bg);
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = (CourseListVO) bundle.getSerializable("course");
            cancelInfo = (CancelCourseInfoVO) bundle.getSerializable("cancelcourse");
        }
        // If either argument is missing, the method returns before any views are looked up, so
        // neither the filter nor bindCourseInfo is set up.
        if (course == null || cancelInfo == null) {
            showToast("数据传入有误，请返回重试");
            return;
        } else {
            reasonContainer = (LinearLayout) v.findViewById(R.id.ll_withdraw_reason);
            cancelConfirmText = (TextView) v.findViewById(R.id.tv_cancel_confirm_text);
            withdrawFeeText = (TextView) v.findViewById(R.id.tv_withdraw_fee);
            refundTipText = (TextView) v.findViewById(R.id.tv_refundTip);
            withdrawButton = (Button) v.findViewById(R.id.btn_withdraw);
        }

        //过滤表情等特殊字符
        wordFilter = new InputFilter() {
            // The whole inserted text must consist only of characters from this class: digits,
            // Latin letters, the CJK range U+4E00 to U+9FA5, and the listed punctuation.
            Pattern specialPattern = Pattern.compile("[0-9a-zA-Z\u4E00-\u9FA5  ,.，。?？#-\\[\\]【】()（）“”\"\"!！@$%&*+-_<>{}|~]*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            // Matches surrogate pairs whose high surrogate is U+D83C or U+D83D, and single
            // characters from U+2600 to U+27FF.
            Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher specialMatcher = specialPattern.matcher(source);
                Matcher emojiMatcher = emojiPattern.matcher(source);
                if (specialMatcher.matches()) {
                    if (emojiMatcher.find()) {
                        return "";
                    }
                    return null;
                }
                return "";
            }
        };

        bindCourseInfo();
    }


    /**
     * View references for one reason row; itemView's tag holds the reason's reasonID, which
     * identifies the selected row.
     */
    public static class ReasonViewHolder {
        public RelativeLayout itemView;
        public TextView reasonText;
        public ImageView selectIcon;
        public RelativeLayout otherReasonLayout;
        public EditText otherReasonEdit;
        public TextView wordCountText;
    }

    /**
     * Updates the remaining-character label on every change and cuts the text down when it grows
     * past maxLength.
     */
    public class WordCountWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;
        private TextView countText = null;

        public WordCountWatcher(int maxLen, EditText editText, TextView textView) {
            maxLength = maxLen;
            this.editText = editText;
            this.countText = textView;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            // Reads the EditText directly rather than s, and records the text for requestRefund.
            otherReasonText = editText.getText().toString();
            int len = editable.length();
            // Counts down from a fixed 100, which matches maxLength because addReasonItem passes
            // 100; for example, 37 characters shows 63.
            int number = 100 - len;
            countText.setText(getString(R.string.word_count, number));
            // Example: a paste that makes 105 characters shows -5, then setText cuts the text to
            // 100. That setText fires this method again with length 100, which sets the label to 0
            // and does not truncate again. The cursor is then placed at the smaller of its old end
            // and 100.
            if (len > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }


    /**
     * 更新理由选中状态的图标
     */
    private void updateReasonSelection(View view, boolean isLast) {
        // A row counts as selected when its tag (its reasonID) equals the tag of the clicked view;
        // if two reasons share an ID, both are highlighted.
        for (ReasonViewHolder viewHolder : reasonHolders) {
            if (viewHolder.itemView.getTag().equals(view.getTag())) {
                viewHolder.itemView.setBackgroundResource(R.drawable.circle_corner_blue_stroke_newbg);
                viewHolder.selectIcon.setImageResource(R.drawable.selecte);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.circle_corner_blue_stroke_newbg2);
                viewHolder.selectIcon.setImageResource(R.drawable.unselect);
            }
            // The free-text box is shown only on the clicked row, and only when that row is the
            // last one; every other row's box is hidden.
            if (isLast) {
                if (viewHolder.itemView.getTag().equals(view.getTag())) {
                    viewHolder.otherReasonLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.otherReasonLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.otherReasonLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addReasonItem(final CancelCourseInfoVO.RefundReason refundReason, final boolean islast) {
        final ReasonViewHolder viewHolder = new ReasonViewHolder();
        viewHolder.itemView = (RelativeLayout) View.inflate(activity, R.layout.item_withdraw_reason2, null);
        viewHolder.reasonText = (TextView) viewHolder.itemView.findViewById(R.id.tv_reason);
        viewHolder.selectIcon = (ImageView) viewHolder.itemView.findViewById(R.id.iv_reason);
        viewHolder.reasonText.setText(refundReason.reasonText + "");
        viewHolder.itemView.setTag(refundReason.reasonID);
        viewHolder.otherReasonLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rl_otherreason);
        viewHolder.otherReasonEdit = (EditText) viewHolder.itemView.findViewById(R.id.et_otherreason);
        viewHolder.wordCountText = (TextView) viewHolder.itemView.findViewById(R.id.tv_leftword);
        // Uses wordFilter, which initWidget assigns before it calls bindCourseInfo.
        viewHolder.otherReasonEdit.setFilters(new InputFilter[]{wordFilter});
        viewHolder.otherReasonEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Logs a page event each time the free-text box gains focus, and shows the
                    // cursor only while it has focus.
                    StaticLogUtils.logPageEvent(activity, "course_refund", "all_not_click");
                    viewHolder.otherReasonEdit.setCursorVisible(true);
                } else {
                    viewHolder.otherReasonEdit.setCursorVisible(false);
                }
            }
        });
        viewHolder.otherReasonEdit.addTextChangedListener(new WordCountWatcher(100, viewHolder.otherReasonEdit, viewHolder.wordCountText));
        // Shows the starting count; the box is empty at this point, so the label reads 100.
        int wordNum = 100 - viewHolder.otherReasonEdit.getText().length();
        viewHolder.wordCountText.setText(getString(R.string.word_count, wordNum));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dip2px(activity, 10);
        reasonContainer.addView(viewHolder.itemView, layoutParams);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs "afresh_click" only when moving from the free-text row to a normal row.
                if (otherReasonSelected && !islast) {
                    StaticLogUtils.logPageEvent(activity, "course_refund", "afresh_click");
                }
                // The flag is set before the rows are restyled and before selectedReason changes,
                // so requestRefund sees the current choice.
                otherReasonSelected = islast;
                updateReasonSelection(view, islast);
                if (islast) {
                    selectedReason = refundReason;
                } else {
                    // Both branches store the reason; only normal rows log a reason-click event
                    // with the course type and reason text.
                    selectedReason = refundReason;
                    HashMap<String, String> temp = new HashMap<>();
                    if (course != null && selectedReason != null) {
                        temp.put("type", course.type + "");
                        temp.put("reason", selectedReason.reasonText + "");
                    }
                    StaticLogUtils.logEventWithMap(activity, "course_refund", "reson_click", temp);
                }
            }
        });
        reasonHolders.add(viewHolder);
    }

    /**
     * 退款
     */
    protected void requestRefund(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        String url;
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                // Relies on course and selectedReason being non-null, which initWidget's early
                // return and the button handler's selectedReason check provide.
                bundle.putString("json_prefixcourseID", course.courseID + "");
                bundle.putString("json_prefixreasonID", selectedReason.reasonID + "");
                if (otherReasonSelected) {
                    // Overwrites reasonText on the shared RefundReason object itself with the
                    // typed text, so the stored reason text changes too.
                    selectedReason.reasonText = otherReasonText;
                }
                bundle.putString("json_prefixreasonText", selectedReason.reasonText);
                url = activity.host + "/v3/student/course/cancelcourseone";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 0, bundle, null, handler);
                break;
        }
    }

    /**
     * 更新UI
     */
    @Override
    protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle loader, String jsonResult, boolean isFromCache) {
        super.updateUi(baseResult, requestType, url, loader, jsonResult, isFromCache);
        if (requestType == 0) {
            // The progress bar is hidden and the button re-enabled for every type-0 reply, whether
            // it succeeds or fails.
            activity.hideProgressBar();
            withdrawButton.setEnabled(true);
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.optInt("status") == 200) {
                    // On success, the two broadcasts and the "update_list_course" intent carrying
                    // courseId tell other screens to refresh.
                    getActivity().sendBroadcast(new Intent("android.intent.receiver.action.FINISHLESSONACTIVITY"));
                    getActivity().sendBroadcast(new Intent("CoursingListFragmentrefreshData"));
                    //退款成功，更新原课程状态
                    JSONObject json = jsonObject.optJSONObject("data");
                    final int type = json.optInt("type");
                    String refundText = json.optString("refundText");
                    String confirm;
                    // Type 0 means the refund went to the account balance, and the confirm button
                    // opens it; any other type opens the coupon list in a web view.
                    if (type == 0) {
                        confirm = "查看账户余额";
                    } else {
                        confirm = "查看优惠券";
                    }
                    Intent intent = new Intent();
                    intent.setAction("update_list_course");
                    intent.putExtra("courseId", course.courseID);
                    activity.sendBroadcast(intent);
                    // Confirm opens the chosen page and then finishes the activity, cancel only
                    // finishes it, and finishClickListener is passed as the dialog's last
                    // listener.
                    DialogUtils.showFollowSuccessFullDialog(activity, "退款成功", refundText, "", confirm, "取消", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            if (type == 0) {
                                ActivityLauncher.openAccountBalance(activity);
                            } else {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                String url = SimpleHttpClient.buildGetUrl(activity.host_m + "app/coupon/list", activity.getParamsBundle());
                                intent.putExtra("load_url", url);
                                startActivity(intent);
                            }
                            activity.finish();
                        }
                    }, new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            activity.finish();
                        }
                    }, null, finishClickListener);

                } else {
                    String message = jsonObject.optString("message");
                    // Falls back to a default failure message when the server sends none.
                    if (StringUtil.isEmpty(message)) {
                        message = "退款不成功，请重试";
                    }
                    DialogUtils.showFollowSuccessFullDialog(activity, "退款失败", message + "", "", "重试", "取消", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            activity.showProgressBar();
                            // Retry sends the same request again with the current selectedReason
                            // and typed text.
                            requestRefund(0);
                        }
                    }, null, null, null);
                }
            } catch (Exception e) {
                // Parse errors are only printed; the progress bar and button were already reset
                // above.
                e.printStackTrace();
            }
        }
    }


    /**
     * Colors the first decimal number orange, which must have a dot and digits after it. Example:
     * in "fee 12.50" only "12.50" is colored, while "fee 30" shows as plain text.
     */
    private void showWithdrawFee(String withDrawFee, TextView textView) {
        Pattern pattern = Pattern.compile("\\d+\\.\\d++");//反斜杠是一个系统自带的转义符可以自己搜一下
        Matcher matcher = pattern.matcher(withDrawFee);
        if (matcher.find()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(withDrawFee);
            ForegroundColorSpan OrangeSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fa9b25));
            builder.setSpan(OrangeSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        } else {
            textView.setText(withDrawFee + "");
        }
    }

    DialogUtils.DialogClickListener finishClickListener = new DialogUtils.DialogClickListener() {
        @Override
        public void onClick(Dialog dialog) {
            activity.finish();
        }
    };


    private void bindCourseInfo() {
        // With no reasons, nothing in this method runs: the confirm text is not set and the button
        // gets no click listener.
        if (cancelInfo.refundReasons != null && cancelInfo.refundReasons.size() > 0) {
            // Keeps the container's first child and removes any reason rows left over from an
            // earlier bind before new ones are added.
            if(reasonContainer.getChildCount() >1){
                reasonContainer.removeViewsInLayout(1, reasonContainer.getChildCount()-1);
            }
            reasonHolders.clear();
            int size = cancelInfo.refundReasons.size();
            // All reasons but the last become normal rows. Example: four reasons give three normal
            // rows and one free-text row, and a single reason gives only the free-text row.
            for (int i = 0; i < size - 1; i++) {
                CancelCourseInfoVO.RefundReason refundReason = cancelInfo.refundReasons.get(i);
                addReasonItem(refundReason, false);
            }
            addReasonItem(cancelInfo.refundReasons.get(size - 1), true);
            if (!TextUtils.isEmpty(cancelInfo.cancelConfirmText)) {
                // Splits on a literal '|'. "A" sets only the confirm text and hides the other two
                // lines. "A|B" also shows B as the fee text and hides the tip. "A|B|C" fills all
                // three lines, and any parts after the third are ignored.
                String[] split = cancelInfo.cancelConfirmText.split("\\|");
                if(split.length<2){
                    cancelConfirmText.setText(split[0] + "");
                    withdrawFeeText.setVisibility(View.GONE);
                    refundTipText.setVisibility(View.GONE);
                }else if(split.length<3){
                    cancelConfirmText.setText(split[0] + "");
                    String withDrawFee = split[1];
                    showWithdrawFee(withDrawFee ,withdrawFeeText);
                    refundTipText.setVisibility(View.GONE);
                }else {
                    cancelConfirmText.setText(split[0] + "");
                    String withDrawFee = split[1];
                    showWithdrawFee(withDrawFee ,withdrawFeeText);
                    refundTipText.setText(split[2]);
                }
            }
            // Status 0 disables the withdraw button.
            if (cancelInfo.status == 0) {
                withdrawButton.setEnabled(false);
                withdrawButton.setClickable(false);
            } else {
                withdrawButton.setEnabled(true);
                withdrawButton.setClickable(true);
            }
            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedReason != null) {
                        HashMap<String, String> temp = new HashMap<>();
                        if (course != null) {
                            temp.put("courseid", course.courseID + "");
                            temp.put("teacherid", course.teacherID + "");
                        }
                        StaticLogUtils.logEventWithMap(activity, "course_refund", "refund_click", temp);
                        // Disabling the button stops repeat submissions until updateUi re-enables
                        // it when the reply arrives.
                        withdrawButton.setEnabled(false);
                        requestRefund(0);
                    } else {
                        // Without a chosen reason, no request is sent and a prompt dialog asks the
                        // user to pick one.
                        DialogUtils.showFollowSuccessFullDialog(activity, "提示", "请选择一个退款原因", "", "知道了", "", null, null, null, null);
                    }
                }
            });
        }
    }
}
