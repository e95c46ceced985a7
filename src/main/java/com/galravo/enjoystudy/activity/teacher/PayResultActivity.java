/*
 * Shows the payment-success screen from Intent extras and, when no live-lesson order link was
 * passed, asks the server for recommendations tied to this order. onCreate reads the extras and
 * initViews fills the order summary and wires the detail button. requestData posts the request,
 * and the base class's network handler delivers the reply to updateUi. updateUi fills
 * recommendTeachers from one of two JSON arrays and renders them either as a three-column avatar
 * grid (fillTeacherGrid) or as a list of store course cards (fillStoreTeacherList). finish asks
 * the application to finish all its activities before closing this one.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RecommentTeacherVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class PayResultActivity extends TransStatusBarBaseActivity {
    private TextView nameText;
    private TextView amountText;
    private TextView payTypeText;
    private Button lookDetailButton;
    private TextView contentText;
    private AutoLineBreakLayout itemPanel;
    private View statusBarView;
    private TextView amountUnitText;
    private LinearLayout storeRecommendContainer;

    private String orderNo;
    private double amount;//订单金额
    private String content;//支付方式
    private String courseName;//产品名称
    private long teacherId;//老师id
    private int commitState;//申请续课状态
    private int showReward;//是否显示奖励
    private String linkUrl;
    /**
     * A non-empty value puts the screen in live-lesson mode: the live-lesson image is shown, no
     * recommendation request is sent, and the detail button opens this link instead of the order
     * list.
     */
    private String orderHtml = "";//直播的订单链接
    /**
     * Used as the request type in requestData and as the flag matched in updateUi; it is a case
     * label in both switches, so it must stay a final field initialized with a constant.
     */
    private final int requestCode = 100;
    private Typeface dinTypeface;

    /**
     * Filled only by updateUi, from either the teacher list or the store course list, and read by
     * whichever fill method updateUi then calls.
     */
    private ArrayList<RecommentTeacherVO> recommendTeachers = new ArrayList<RecommentTeacherVO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result_417);

        orderNo = getIntent().getStringExtra("orderNo");
        amount = getIntent().getDoubleExtra("amount", 0);
        content = getIntent().getStringExtra("content");
        courseName = getIntent().getStringExtra("name");
        teacherId = getIntent().getLongExtra("teacherID",0);
        // Default 0 shows the pending-confirmation message; 1 hides it; both send the
        // course-update broadcast in initViews.
        commitState = getIntent().getIntExtra("isCommit",0);
        showReward = getIntent().getIntExtra("showReward",0);
        linkUrl = getIntent().getStringExtra("linkUrl");
        orderHtml = getIntent().getStringExtra("orderHtml");

        // Loaded once here and applied to the price texts of every store course card.
        dinTypeface = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");

        initViews();
        // Recommendations are fetched only for ordinary orders; a live-lesson order skips the
        // network call entirely.
        if (StringUtil.isEmpty(orderHtml)) {
            requestData(requestCode);
        }
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        // From API 19 the status-bar placeholder is shown and sized to the real status-bar height
        // so content starts below it; on older versions it takes no space.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = getStatusBarHeight();
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        int themeColorInt = 0xFF2897F2;
        mToolbar.setBackgroundColor(themeColorInt);
        // The placeholder is tinted only when shown, so it matches the toolbar colour.
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(themeColorInt);
        }

        if (!StringUtil.isEmpty(orderHtml)) {
            findViewById(R.id.iv_livelessson).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_livelessson).setVisibility(View.GONE);
        }
        // Stays hidden unless updateUi receives store courses.
        findViewById(R.id.rl_store_warn).setVisibility(View.GONE);

        nameText = (TextView) findViewById(R.id.tv_name);
        amountText = (TextView) findViewById(R.id.tv_orderamount);
        amountUnitText = (TextView) findViewById(R.id.tv_orderamount_unit);
        payTypeText = (TextView) findViewById(R.id.tv_paytype);
        lookDetailButton = (Button) findViewById(R.id.btn_lookdetail);
        contentText = (TextView) findViewById(R.id.tv_content);
        itemPanel = (AutoLineBreakLayout) findViewById(R.id.albl_itemPanel);
        storeRecommendContainer = (LinearLayout) findViewById(R.id.ll_recommend_storeteacher);
        nameText.setText(courseName);
        // The "0.00" pattern always gives two decimals, e.g. 12.5 becomes "12.50" and the default
        // 0 becomes "0.00".
        amountText.setText(new DecimalFormat("0.00").format(amount));
        amountUnitText.setText("元");
        payTypeText.setText(content);

        // Without a stored user phone the message below ends with a trailing space and no number.
        String phone = "";
        if (MyApplication.getInstance().userInfo != null && !StringUtil.isEmpty(MyApplication.getInstance().userInfo.phone)) {
            phone = MyApplication.getInstance().userInfo.phone;
        }
        contentText.setVisibility(View.VISIBLE);
        // Any commitState other than 0 or 1 leaves the content text visible with its layout text
        // and sends no broadcast.
        if(commitState==0){
            contentText.setText("您已经完成支付，订单正在确认中，确认完成将以短信通知到您的手机 "+phone);
            sendBroadcast(new Intent("CourseFragmentUpdateXuBao").putExtra("teacherID", teacherId));
        }else if(commitState==1){
            contentText.setVisibility(View.GONE);
            sendBroadcast(new Intent("CourseFragmentUpdateXuBao").putExtra("teacherID", teacherId));
        }
        lookDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this screen in the application's activity stack before navigating
                // away.
                MyApplication.getInstance().getActivityStack().add(PayResultActivity.this);
                if (!StringUtil.isEmpty(orderHtml)) {
                    // The live-lesson order link is opened as a web page, with an empty third
                    // argument.
                    ActivityLauncher.openWebPage(PayResultActivity.this, orderHtml, "");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(PayResultActivity.this, OrderlistActivity.class);
                    intent.putExtra("isFromPaySuccess", true);
                    intent.putExtra("teacherId", teacherId);
                    startActivity(intent);
                }
            }
        });

        //显示奖励
        if (showReward == 1 && !StringUtil.isEmpty(linkUrl)) {
            // The reward dialog appears only when showReward is exactly 1 and a link URL was
            // passed.
            DialogUtils.showRedPacketDialog(this, linkUrl);
        }
    }

    /**
     * Only requestCode is handled; the reply is routed by the default handler to updateUi with the
     * same flag.
     */
    protected void requestData(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        showProgressBar();
        switch (requestType) {
            case requestCode://推荐老师列表
                String url = host + "/v3/student/order/recommendteacherlist";
                bundle.putString("orderNo", orderNo);
                // This request is posted without an attached auth id; the order number is its only
                // added parameter.
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestCode, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // The progress bar shown in requestData is hidden for every reply, including ones that
        // later fail to parse.
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case requestCode:
                    // Any status other than 200 only shows the server's message; nothing is added
                    // to recommendTeachers.
                    if (json.optInt("status") == 200) {
                        JSONObject dataJson = json.optJSONObject("data");
                        JSONArray teacherList = null,storeClassCourseList = null;
                        if(dataJson != null) {
                            if (dataJson.has("teacherList")){
                                teacherList = dataJson.optJSONArray("teacherList");
                            }
                            if (dataJson.has("storeClassCourseList")){
                                storeClassCourseList = dataJson.optJSONArray("storeClassCourseList");
                            }
                        }
                        // teacherList takes priority: the store course list is read only when the
                        // teacher list is missing or empty, so the two are never mixed.
                        if(teacherList!=null && teacherList.length()>0){
                            for(int i=0;i<teacherList.length();i++){
                                RecommentTeacherVO rtvo = RecommentTeacherVO.buildFromJson(teacherList.optJSONObject(i));
                                recommendTeachers.add(rtvo);
                            }
                        }else if(storeClassCourseList!=null && storeClassCourseList.length()>0){
                            for(int i=0;i<storeClassCourseList.length();i++){
                                RecommentTeacherVO rtvo = RecommentTeacherVO.buildFromJson(storeClassCourseList.optJSONObject(i));
                                recommendTeachers.add(rtvo);
                            }
                        }
                        if(recommendTeachers!=null && recommendTeachers.size()>0)  {
                            // The same priority picks the renderer: a teacher list gets the avatar
                            // grid and the recommendation caption.
                            if(teacherList!=null && teacherList.length()>0){
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText("其他同学还在上这些老师的课");
                                fillTeacherGrid();
                            }else if(storeClassCourseList!=null && storeClassCourseList.length()>0){
                                // For a renewal (commitState 1) the content text is hidden;
                                // otherwise the pending-confirmation message stays visible above
                                // the store list.
                                if(commitState==1){
                                    contentText.setVisibility(View.GONE);
                                }
                                findViewById(R.id.rl_store_warn).setVisibility(View.VISIBLE);
                                fillStoreTeacherList();
                            }
                        }else{
                            // With no recommendations, only the renewal case changes the screen.
                            if(commitState==1){
                                contentText.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        showToast(json.optString("message"));
                    }
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void fillTeacherGrid(){
        // Cell width is the screen width minus 40dp, split into three, e.g. a 1080px screen at
        // density 3: (1080 - 120) / 3 = 320px per cell.
        int w = (getMyApplication().getScreenWidth() - DensityUtil.dip2px(this, 40)) / 3;
        // The same 10dp value is passed as both spacing arguments of each grid item.
        int horizontal_spacing = DensityUtil.dip2px(this, 10);

        // Clears earlier cells so a re-render does not append to old ones.
        itemPanel.removeAllViews();
        for (final RecommentTeacherVO item:recommendTeachers) {
            final LinearLayout gridItem = (LinearLayout)getLayoutInflater().inflate(R.layout.item_payresult_recommentteacher_icon,null);

            LinearLayout ll_teacheritem = (LinearLayout)gridItem.findViewById(R.id.ll_teacheritem);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll_teacheritem.getLayoutParams();
            param.width = w;
            ll_teacheritem.setLayoutParams(param);

            LinearLayout ll_teacherheadicon = (LinearLayout)gridItem.findViewById(R.id.ll_teacherheadicon);
            // The avatar area is a w-by-w square, so avatars line up with the cell width.
            LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(w,w);
            ll_teacherheadicon.setLayoutParams(ivlp);
            RoundAngleImageView iv_teacherheadicon = (RoundAngleImageView)gridItem.findViewById(R.id.iv_teacherheadicon);
            TextView tv_teachername = (TextView)gridItem.findViewById(R.id.tv_teachername);
            TextView tv_teachersubject = (TextView)gridItem.findViewById(R.id.tv_teachersubject);
            TextView tv_teacherseparator = (TextView)gridItem.findViewById(R.id.tv_teacherseparator);
            TextView tv_teacherlevel = (TextView)gridItem.findViewById(R.id.tv_teacherlevel);

            if(StringUtil.isEmpty(item.teacherName)){
                tv_teachername.setVisibility(View.GONE);
            }else{
                tv_teachername.setVisibility(View.VISIBLE);
                tv_teachername.setText(item.teacherName);
            }
            tv_teachersubject.setText(item.subjects);
            tv_teacherseparator.setVisibility(View.VISIBLE);
            // The level number gets the star suffix, e.g. level 5 shows "5星".
            tv_teacherlevel.setText(item.level+"星");
            // The thumbnail is requested at the cell size, with the default avatar shown until it
            // loads or if it fails.
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(item.teacherHeadPic,w,w) , iv_teacherheadicon,R.drawable.default_avatar, null);
            iv_teacherheadicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item from the tag set after addView below; the tag is in place
                    // before any click can arrive.
                    RecommentTeacherVO temp = (RecommentTeacherVO)gridItem.getTag();
                    ActivityLauncher.openTeacherDetail(PayResultActivity.this,temp.teacherID);
                }
            });

            itemPanel.addView(gridItem, new AutoLineBreakLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    horizontal_spacing, horizontal_spacing));
            gridItem.setTag(item);
        }
    }

    public void fillStoreTeacherList() {
        // Clears earlier cards before adding one per recommended item.
        storeRecommendContainer.removeAllViews();
        for (final RecommentTeacherVO item : recommendTeachers) {
            LinearLayout listItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_payresult_recommentstoreteacher, null);
            RelativeLayout item_rl = (RelativeLayout) listItem.findViewById(R.id.item_rl);
            ImageView imageView = (ImageView) listItem.findViewById(R.id.iv_subject);
            TextView tv_courseTitle = (TextView) listItem.findViewById(R.id.tv_courseTitle);
            TextView tv_classtime = (TextView) listItem.findViewById(R.id.tv_classtime);
            TextView tv_price = (TextView) listItem.findViewById(R.id.tv_price);
            tv_price.setTypeface(dinTypeface);
            TextView tv_discountprice = (TextView) listItem.findViewById(R.id.tv_discountprice);
            tv_discountprice.setTypeface(dinTypeface);
            // The discount text and strike line start hidden and are shown only when a discount
            // price exists.
            tv_discountprice.setVisibility(View.GONE);
            View line = listItem.findViewById(R.id.line);
            line.setVisibility(View.GONE);

            if (StringUtil.isEmpty(item.subjectPicUrl)) {
                // Without a picture URL, a local icon chosen from the subject id is used instead.
                imageView.setImageResource(StringUtil.getSubjectIconRes(item.subjectID));
            } else {
                AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(item.subjectPicUrl, DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40)),
                        imageView, R.drawable.default_head_square_80, null);
            }
            String title = item.courseTitle;
            if (!StringUtil.isEmpty(item.subjectText)) {
                // A subject prefix gives e.g. "数学 · " followed by the course title.
                title = item.subjectText + " · " + title;
            }
            tv_courseTitle.setText(title);
            tv_classtime.setText(item.beginTimeText);

            // e.g. a price of 120 becomes "￥120/小时"; the text from the "小时" index onward is sized
            // separately by setSizeSpanText.
            String price = "￥" + item.price + "/小时";
            if (item.discountPrice > 0) {
                String discountPrice = "￥" + item.discountPrice + "/小时";
                StringUtil.setSizeSpanText(this, tv_discountprice, discountPrice, discountPrice.indexOf("小时"), 14, 10);
                tv_discountprice.setVisibility(View.VISIBLE);
                // With a discount, the original price turns grey and smaller (12 with 8 for the
                // suffix), and the strike line is drawn over it.
                tv_price.setTextColor(Color.parseColor("#999999"));
                StringUtil.setSizeSpanText(this, tv_price, price, price.indexOf("小时"), 12, 8);

                // strike-through line width: full price text minus the shrink of the "小时" suffix
                TextPaint textPaint = new TextPaint(tv_price.getPaint());
                // The measuring paint still has tv_price's base text size, so this is the width if
                // the whole string were at that size.
                int w = (int) textPaint.measureText(price);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // h is half the height from font top to descent, rounded up before halving, e.g. a
                // height of 29.4px gives 15.
                int h = (int) (Math.ceil(fm.descent - fm.top) / 2);
                float hourW = textPaint.measureText("小时");
                // 8sp matches the suffix size passed to setSizeSpanText above, so the difference
                // is how much narrower the suffix really draws.
                textPaint.setTextSize(DensityUtil.sp2px(this, 8));
                float hourW2 = textPaint.measureText("小时");
                int dis = (int) (hourW - hourW2);
                w -= dis;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
                lp.width = w;
                lp.topMargin = DensityUtil.dip2px(this, 52) - h;
                line.setLayoutParams(lp);
                line.setVisibility(View.VISIBLE);
            } else {
                // Without a discount, the single price is orange at the larger 14/10 sizes.
                tv_price.setTextColor(Color.parseColor("#fa9b2d"));
                StringUtil.setSizeSpanText(this, tv_price, price, price.indexOf("小时"), 14, 10);
            }

            item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the course report for this card's teacher and class course, with 0 as
                    // the type.
                    ActivityLauncher.openCourseReportWithType(PayResultActivity.this, item.teacherID, item.classCourseID, 0);
                }
            });
            listItem.setTag(item);
            storeRecommendContainer.addView(listItem);
        }
    }

    @Override
    public void finish() {
        // Leaving this screen, by back or otherwise, makes the application finish all its
        // activities before this one finishes.
        MyApplication.getInstance().finishAllActivities();
        super.finish();
    }
}
