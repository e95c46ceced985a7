/*
 * Lets a student send a paid pennant to a teacher. It prefills a form from the logged-in user's
 * profile, then checks name, school, grade and message, and posts an order request whose reply
 * opens a payment screen. When the launching intent has no positive price, it first asks the
 * server whether sending is allowed and at what price. sendRequest and updateUi share one integer:
 * 0 for the order and 1 for the price check, used both as request type and as the flag handed
 * back. When payment returns OK under request code 101, a success dialog broadcasts a refresh with
 * the order and finishes with RESULT_OK.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BannerSendVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SendFlagOrderVO;
import com.galravo.enjoystudy.vo.UserInfoVO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

public class SendSilkFlagActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private TextView gradeView;
    private EditText nameEdit;
    private EditText schoolEdit;
    private EditText wordEdit;
    private TextView priceView;
    private Button sendButton;
    private String studentName;
    private String school;
    private String grade;
    /**
     * Set from the intent on each send click; the bundle for request 0 reads this copy.
     */
    private long teacherId;
    private String content;
    private UserInfoVO userInfo;

    private TextView wordCountView;
    /**
     * Character limit for the message box, enforced by the text watcher below; with an empty box
     * the counter starts at 1000.
     */
    private int maxWordCount = 1000;

    /**
     * Null until the grade picker returns OK; while null, the profile grade is used both for the
     * check and for the value sent.
     */
    private CityVO.Grade selectedGrade;
    /**
     * Filled from the order reply (flag 0); the success dialog's click puts it into the refresh
     * broadcast.
     */
    private SendFlagOrderVO sendFlagOrder;
    /**
     * Starts from the intent's "price" extra, 0 when absent, and is replaced by the server price
     * when the check under flag 1 allows sending.
     */
    private double price;

    private BannerSendVO bannerSend;

    /**
     * Read from the intent only to build the success dialog text.
     */
    private String teacherName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teacherName = getIntent().getStringExtra("teacherName");
        activity = this;
        setContentView(R.layout.activity_send_silk_flag);
        initViews();
    }

    public long getTeacherId() {
        // Returns -1 when the launcher gave no teacherId; read again on each send and for the
        // price check.
        return getIntent().getLongExtra("teacherId", -1);
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        super.onLeftNaviBtnClick(v);
    }

    private void initViews() {
        userInfo = MyApplication.getInstance().userInfo;

        price = getIntent().getDoubleExtra("price", 0);
        setNaviHeadTitle("赠送锦旗");
        gradeView = (TextView) findViewById(R.id.tv_grade);
        nameEdit = (EditText) findViewById(R.id.et_nickname);

        schoolEdit = (EditText) findViewById(R.id.et_school);

        wordEdit = (EditText) findViewById(R.id.et_recommend_word);
        priceView = (TextView) findViewById(R.id.tv_flag_price);
        priceView.setText(price + "元");
        wordCountView = (TextView) findViewById(R.id.tv_word_count);

        int wordNum = maxWordCount - wordEdit.getText().length();

        wordCountView.setText(getString(R.string.word_count, wordNum));
        // Keeps the live counter and caps the text: onTextChanged stores the new text, and once
        // its length passes maxWordCount, afterTextChanged deletes from one before the cursor
        // start up to the cursor end. Example: typing a 1001st character at the end leaves the
        // cursor at 1001, so delete(1000, 1001) removes that character.
        wordEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = maxWordCount - s.length();
                wordCountView.setText(getString(R.string.word_count, number));
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                selectionStart = wordEdit.getSelectionStart();
                selectionEnd = wordEdit.getSelectionEnd();
                if (text.length() > maxWordCount) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    wordEdit.setText(s);
                    wordEdit.setSelection(tempSelection);
                }
            }
        });

        // Prefills only for a logged-in user; the cursor moves to the end of a non-empty name so
        // typing continues after it.
        if (isLogin()) {
            nameEdit.setText(userInfo.studentName);
            if (!TextUtils.isEmpty(userInfo.studentName)) {
                nameEdit.setSelection(nameEdit.getText().length());
            }
            schoolEdit.setText(userInfo.school);
            gradeView.setText(userInfo.gradeName);
        }

        sendButton = (Button) findViewById(R.id.btn_send_flag);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Values are trimmed, so a field of only spaces counts as empty.
                studentName = nameEdit.getText().toString().trim();
                school = schoolEdit.getText().toString().trim();
                teacherId = getTeacherId();
                content = wordEdit.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure: name, school, grade,
                // then message. Each failure shows a tip dialog and sends nothing.
                if (TextUtils.isEmpty(studentName)) {
                    DialogUtils.showTipDialog(activity, "请填写您的称呼");
                } else if (TextUtils.isEmpty(school)) {
                    DialogUtils.showTipDialog(activity, "请填写所在学校");
                } else if (selectedGrade == null && TextUtils.isEmpty(userInfo.grade)) {
                    DialogUtils.showTipDialog(activity, "请选择您的所在年级");
                } else {
                    if(selectedGrade != null){
                        grade = selectedGrade.gradeName;
                    } else {
                        grade = userInfo.gradeName;
                    }
                    if (TextUtils.isEmpty(content)) {
                        DialogUtils.showTipDialog(activity, "请填写锦旗寄语");
                    } else {
                        // Request 0 carries the fields copied above; the analytics map logs the
                        // same values right after the request starts.
                        showProgressBar();
                        sendRequest(0);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("studentName", studentName);
                        map.put("school", school);
                        map.put("grade", grade);
                        map.put("teacherID",teacherId+"");
                        map.put("content", content);
                        map.put("amount", price + "");
                        StaticLogUtils.logEventWithMap(SendSilkFlagActivity.this, "teacher_banner", "ok_click", map);

                    }
                }

            }
        });
        // A price of 0 or below, including a missing extra that defaults to 0, means the price
        // comes from the server, so request 1 runs and the touch loggers are attached. With a
        // positive intent price neither happens.
        if(!(price > 0)) {
            showProgressBar();
            sendRequest(1);
            // Each touch listener only logs and returns false, so the touch still reaches the
            // field and focuses it.
            nameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    StaticLogUtils.logPageEvent(SendSilkFlagActivity.this, "teacher_banner", "input_name_click");
                    return false;
                }
            });
            schoolEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    StaticLogUtils.logPageEvent(SendSilkFlagActivity.this, "teacher_banner", "input_school_click");
                    return false;
                }
            });
            wordEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    StaticLogUtils.logPageEvent(SendSilkFlagActivity.this,"teacher_banner","input_phone_click");
                    return false;
                }
            });
        }
    }

    public void onNickNameClick(View v){
        StaticLogUtils.logPageEvent(this,"teacher_banner","input_name_click");
    }

    public void onGradeClick(View v){
        StaticLogUtils.logPageEvent(this, "teacher_banner", "input_school_click");
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * Builds on the base params bundle and the default handler, which hands the reply to updateUi
     * with requestType as its flag. Type 0 sends the form by GET to savebannersend under keys
     * prefixed "json_prefix"; type 1 posts only teacherID to bannersend. Any other value sends
     * nothing.
     */
    protected void sendRequest(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = this.getParamsBundle();
        Handler handler = this.getDefaultNetworkHandler();
        switch (requestType) {

            case 0:
                bundle.putString("json_prefixstudentName", studentName);
                bundle.putString("json_prefixschool",school);
                bundle.putString("json_prefixgrade",grade);
                bundle.putLong("json_prefixteacherID",teacherId);
                bundle.putString("json_prefixcontent", content);
                bundle.putDouble("json_prefixamount", price);
                String url = this.host + "/v3/student/teacher/savebannersend";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, requestType, bundle, null, handler);
                break;
            case 1:

                // url reuses the variable declared in case 0, since all cases of one switch share
                // a scope.
                url = this.host + "/v3/student/teacher/bannersend";
                bundle.putString("teacherID", getTeacherId() + "");
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestType, bundle, null, handler);
                break;
        }

    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean isCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, isCache);
        if (this == null || this.isFinishing()) {
            return;
        }
        // The spinner is hidden for every reply, including an unknown flag or JSON that fails to
        // parse.
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    hideProgressBar();
                    // On status 200 an order is built from data; if that yields null, no payment
                    // screen opens and no message shows. Any other status toasts the server
                    // message.
                    if (json.optInt("status") == 200) {
                        String message = json.optString("message");
                        JSONObject jsonData = json.optJSONObject("data");

                        sendFlagOrder = SendFlagOrderVO.buildFromJson(jsonData);
                        if (sendFlagOrder != null) {
                            // Opens payment under request code 101, which onActivityResult treats
                            // as a completed send.
                            ActivityLauncher.openCoursePayForResult(activity,sendFlagOrder.orderNo,sendFlagOrder.orderAmount,sendFlagOrder.accountAmount,1,0,"赠送锦旗",101);
                        }

                    } else {
                        showToast(json.optString("message"));
                    }
                    break;

                case 1:
                    hideProgressBar();
                    json = new JSONObject(jsonResult);
                    if(json.optInt("status") == 200){
                        JSONObject jsonData = json.optJSONObject("data");

                        if(jsonData != null){
                            bannerSend = BannerSendVO.BuildBeanFromJson(jsonData);

                            // sendAllow 0 blocks sending: the hint is shown and the button stays
                            // disabled while the page lives. Any other value replaces the price
                            // and its label.
                            if(bannerSend.sendAllow == 0){
                                showToast(bannerSend.hintText);
                                sendButton.setEnabled(false);
                            } else {
                                price = bannerSend.price;
                                priceView.setText(price+"元");
                            }
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the current grade id to the picker: the picked grade's id, else the profile grade
     * parsed as an int, else -1. A profile grade that is not a number throws before the picker
     * opens, so only the log event happens.
     */
    public void onSettingGradeClick(View v) {
        StaticLogUtils.logPageEvent(this, "teacher_banner", "grade_click");
        try {
            int id = -1;
            if(selectedGrade == null && !TextUtils.isEmpty(getMyApplication().getUserInfo().grade)){
                id = Integer.parseInt(getMyApplication().getUserInfo().grade);
            } else if(selectedGrade != null){
                id = selectedGrade.gradeID;
            }
            // Request code 1 routes the picked grade back to gradeView in onActivityResult.
            ActivityLauncher.openGradeSelectForResult(this, getMyApplication().city.cityID, id, true,
                    "teacher_banner", "grade_click", 1);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. Any OK result with data replaces selectedGrade with its
        // "grade" extra, which is null when that extra is absent.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                selectedGrade = (CityVO.Grade) data.getSerializableExtra("grade");
            }
            switch (requestCode) {
                case 1:
                    if (selectedGrade != null) {
                        gradeView.setText(selectedGrade.gradeName);
                    }
                    break;
                // 101 is the payment result: the dialog's button broadcasts the refresh carrying
                // the order, then closes this page.
                case 101:
                    View.OnClickListener clickListener =new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("SILKFLAGFRAGMENTREFRESH");
                            intent.putExtra("sendFlagOrderVO",sendFlagOrder);
                            sendBroadcast(intent);
                            // the teacher page (request 273) shows the new pennant on RESULT_OK
                            setResult(RESULT_OK);
                            finish();
                        }
                    };
                    DialogUtils.showSuccessFlagDialog(this,"赠送成功","感谢您为"+teacherName+"老师赠送锦旗\n系统已发消息通知他","知道了",null,
                            true,clickListener,null);
                    break;
            }
        }
    }
}
