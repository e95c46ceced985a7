/*
 * Shows a simpler payment-success screen with no network work. onCreate reads the Intent extras,
 * and initViews fills the course name, raw amount and payment type, shows or hides the
 * confirmation warning, wires the detail button to the order list and may pop up a reward dialog.
 * finish asks the application to finish all its activities first.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;

import unnamed.DialogUtils;
import unnamed.StringUtil;

public class PayResultActivityOld extends BaseActivity {
    private TextView warnText;
    private TextView nameText;
    private TextView amountText;
    private TextView payTypeText;
    private Button lookDetailButton;

    private double amount;//订单金额
    private String content;//支付方式
    private String courseName;//产品名称
    private long teacherId;//老师id
    private int commitState;//申请续课状态
    private int showReward;//是否显示奖励
    private String linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        setNaviHeadTitle("成功");

        amount = getIntent().getDoubleExtra("amount", 0);
        content = getIntent().getStringExtra("content");
        courseName = getIntent().getStringExtra("name");
        teacherId = getIntent().getLongExtra("teacherID",0);
        commitState = getIntent().getIntExtra("isCommit",0);
        showReward = getIntent().getIntExtra("showReward",0);
        linkUrl = getIntent().getStringExtra("linkUrl");

        initViews();
    }

    private void initViews() {
        warnText = (TextView) findViewById(R.id.tv_warn);
        nameText = (TextView) findViewById(R.id.tv_name);
        amountText = (TextView) findViewById(R.id.tv_orderamount);
        payTypeText = (TextView) findViewById(R.id.tv_paytype);
        lookDetailButton = (Button) findViewById(R.id.btn_lookdetail);

        nameText.setText(courseName);
        // The double is appended as is, so 12.5 shows "12.5元" and 100 shows "100.0元".
        amountText.setText(amount + "元");
        payTypeText.setText(content);

        String phone = "";
        if (MyApplication.getInstance().userInfo != null && !StringUtil.isEmpty(MyApplication.getInstance().userInfo.phone)) {
            phone = MyApplication.getInstance().userInfo.phone;
        }
        // The phone is appended without a separator and is empty when no user phone is stored.
        warnText.setText("您已经完成支付，订单正在确认中，确认完成\n将以短信通知到您的手机"+phone);
        // Only commitState 1 hides the warning; 0, the default, and any other value show it.
        if(commitState == 1){
            warnText.setVisibility(View.GONE);
        }else{
            warnText.setVisibility(View.VISIBLE);
        }


        lookDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this screen in the application's activity stack before opening the
                // order list, which is marked as coming from a successful payment.
                MyApplication.getInstance().getActivityStack().add(PayResultActivityOld.this);
                Intent intent=new Intent();
                intent.setClass(PayResultActivityOld.this, OrderlistActivity.class);
                intent.putExtra("isFromPaySuccess", true);
                intent.putExtra("teacherId", teacherId);
                startActivity(intent);
            }
        });

        //显示奖励
        if(showReward == 1 && !StringUtil.isEmpty(linkUrl)){
            DialogUtils.showRedPacketDialog(this, linkUrl);
        }
    }

    @Override
    public void finish() {
        // Any exit from this screen makes the application finish all its activities before this
        // one finishes.
        MyApplication.getInstance().finishAllActivities();
        super.finish();
    }
}
