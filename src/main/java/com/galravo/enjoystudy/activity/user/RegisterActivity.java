/*
 * Drives a phone-number registration screen. Four text watchers set validity flags that enable the
 * submit button. Tapping the code button sends request type 1 and, on success, starts a 60-second
 * countdown. Tapping submit validates every field, encrypts both passwords into registerParams and
 * sends request type 2. Results come back through updateUi, keyed by the same flag numbers. A
 * successful registration saves the login JSON, reconciles city and grade with locally saved
 * values, may send request type 4, and then opens the main tab screen in a cleared task. An SMS
 * receiver registered during view setup fills in the code and is unregistered in onDestroy.
 */
package com.galravo.enjoystudy.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.widget.Phone344EditText;
import com.lg.jni.JNIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatUtils;
import unnamed.CryptoUtils;
import unnamed.RequestNetworkProxy;
import unnamed.PrefsUtils;
import unnamed.StringUtil;

/**
 * Network requests are made through sendRequest and their results come back through the overridden
 * updateUi. The flag number passed with each request (1, 2 or 4) is the same number updateUi
 * switches on.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Phone344EditText phoneInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private EditText checkCodeInput;
    private LoadingLayout submitLayout;
    private TextView protocolText;
    private TextView checkCodeButton;

    /**
     * These three flags and checkCodeValid are written only by the text watchers and read only by
     * updateSubmitButton. protocolAgreed is not among them, so the button can be enabled while the
     * box is unchecked; that case is caught in submitRegister.
     */
    private boolean phoneValid;
    private boolean passwordValid;
    private boolean passwordAgainValid;

    private boolean protocolAgreed;
    private CheckBox protocolCheckBox;
    private boolean checkCodeValid;

    /**
     * Shared by both request paths. Request 1 records the phone here, submitRegister overwrites
     * the phone, code and encrypted passwords, and request 2 reads them back.
     */
    private RegisterTransmitParamsVO registerParams;
    private String phoneNumber;

    /**
     * Set in the registration success callback when the local city differs from the server's
     * value. Together with gradeChanged it decides whether request 4 is sent and which fields it
     * carries.
     */
    private boolean cityChanged;

    private boolean gradeChanged;

    /**
     * Written when request 2 is built and again in the success callback. Request 4 reads them, so
     * their values at that point are the ones the profile update sends.
     */
    private int cityId;
    private int gradeId;

    private BroadcastReceiver smsReceiver;

    /**
     * Each message with what == 1 carries the remaining seconds in arg1. The handler decrements
     * it, shows it, and reposts itself one second later. Starting from 60, the first tick shows
     * 59, and the tick with arg1 == 1 shows 0 and posts arg1 == 0. One second after that the else
     * branch runs, so the button is unusable for about 60 seconds in total.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // The button is disabled again on every tick, so it stays unusable for the whole
                // sequence and a second countdown cannot be started by tapping.
                checkCodeButton.setEnabled(false);
                checkCodeButton.setClickable(false);
                checkCodeButton.setTextColor(getResources().getColor(R.color.font_aa));
                int time = msg.arg1;
                if (time > 0) {
                    time--;
                    String timeCountDownFormat = getString(R.string.register_checkcode_countdown);
                    timeCountDownFormat = String.format(timeCountDownFormat, time);
                    checkCodeButton.setText(timeCountDownFormat);

                    Message message = countDownHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = time;
                    // Posting to this same handler keeps the loop going until arg1 reaches 0.
                    // onDestroy removes what == 1 so the loop stops with the screen.
                    sendMessageDelayed(message, 1000);
                } else {
                    checkCodeButton.setEnabled(true);
                    checkCodeButton.setClickable(true);
                    checkCodeButton.setText("重新发送");
                    checkCodeButton.setTextColor(getResources().getColor(R.color.tv_send_verifycode));
                }
                break;
            }
        }
    };

    /**
     * Called only from updateUi after the code request succeeds. sendToTarget delivers the first
     * tick at once, without waiting a second.
     */
    private void startCountDown() {
        Message message = countDownHandler.obtainMessage();
        message.what = 1;
        message.arg1 = 60;
        message.sendToTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An OutOfMemoryError during layout inflation is caught and its stack trace printed
        // instead of propagating.
        try {
            setContentView(R.layout.activity_register_fragment);
        } catch (OutOfMemoryError out) {
            out.printStackTrace();
        }

        // Created before initViews, because the listeners and request paths set up there read and
        // write this object.
        registerParams = new RegisterTransmitParamsVO();
        initViews();

        initIntelligentSoftInputPanel(findViewById(R.id.container));

    }

    private void initViews() {

        submitLayout = (LoadingLayout) findViewById(R.id.tv_complete_register);
        submitLayout.isNewLogin = true;
        // Starts disabled; updateSubmitButton enables it only once all four watched inputs pass
        // their length or pattern checks.
        submitLayout.setEnabled(false);
        submitLayout.setOnClickListener(new LoadingLayout.ClickListener() {
            @Override
            public void onClick(View view) {
                /* 不让后续控件获取焦点 */
                phoneInput.clearFocus();
                passwordInput.clearFocus();
                passwordAgainInput.clearFocus();
                checkCodeInput.clearFocus();
                /* 给最初控件获取焦点 */
                submitLayout.requestFocus();
                setCurrentLoadingLayout(submitLayout);

                // The hidden input takes focus after the visible fields have been cleared, and
                // only then does the submit checking run.
                EditText et = (EditText) findViewById(R.id.et_invisiable);
                et.requestFocus();
                submitRegister();
            }

        });

        passwordInput = (EditText) findViewById(R.id.etPassword);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the length is checked here, so a 20-character password still enables
                // submit. submitRegister rejects it later with its 6-16 alphanumeric rule.
                if (s.toString().length() >= 6) {
                    passwordValid = true;
                    updateSubmitButton();
                } else {
                    passwordValid = false;
                    updateSubmitButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // STATE_FAILED is the failed-register state set in updateUi. Focusing any input resets
                // the button to STATE_NORMAL so it can be submitted again.
                if (hasFocus && submitLayout.getState() == LoadingLayout.STATE_FAILED) {
                    submitLayout.setState(LoadingLayout.STATE_NORMAL);
                }
            }
        });
        // Confirmation input with the same length-only watcher. Whether it matches the first
        // password is checked only in submitRegister.
        passwordAgainInput = (EditText) findViewById(R.id.et_pwd_again);
        passwordAgainInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 6) {
                    passwordAgainValid = true;
                    updateSubmitButton();
                } else {
                    passwordAgainValid = false;
                    updateSubmitButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same reset as the password field: focusing after a failed submit returns the button to
        // STATE_NORMAL.
        passwordAgainInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && submitLayout.getState() == LoadingLayout.STATE_FAILED) {
                    submitLayout.setState(LoadingLayout.STATE_NORMAL);
                }
            }
        });

        protocolText = (TextView) findViewById(R.id.tv_service_protocol);
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onServiceClick(view);
            }
        });

        // The countdown text view is wired to the same handler as the protocol link, so tapping it
        // also opens the service agreement page.
        findViewById(R.id.tv_checkcode_countdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onServiceClick(v);
            }
        });

        // The flag starts true and the box is checked to match. From then on the listener is the
        // only thing that changes protocolAgreed.
        protocolAgreed = true;
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_register_protocol);
        protocolCheckBox.setChecked(protocolAgreed);
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                protocolAgreed = checked;
            }
        });

        initPhoneViews();
        initCheckCodeViews();

        this.setNaviHeadTitle("注册");
        this.setNaviLeftBackButton();
    }

    private void initPhoneViews() {
        phoneInput = (Phone344EditText) findViewById(R.id.et_account);
        // The phone field gets focus and the keyboard as soon as the screen is built.
        phoneInput.requestFocus();
        showSoftInput();
        phoneInput.setTextWatherListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern accepts only the spaced 3-4-4 form, such as "123 4567 8901". An
                // unspaced "12345678901" would leave phoneValid false.
                if (s.toString().matches("[0-9]{3} [0-9]{4} [0-9]{4}")) {
                    phoneValid = true;
                    updateSubmitButton();
                } else {
                    phoneValid = false;
                    updateSubmitButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && submitLayout.getState() == LoadingLayout.STATE_FAILED) {
                    submitLayout.setState(LoadingLayout.STATE_NORMAL);
                }
            }
        });
        // Enabled at start. After a successful code request, the countdown handler disables it and
        // re-enables it when the count reaches zero.
        checkCodeButton = (TextView) findViewById(R.id.tv_get_checkcode);
        checkCodeButton.setEnabled(true);
        checkCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCheckCodeClick(view);
            }
        });
    }

    /**
     * Also registers the SMS receiver, so the receiver lives from view setup until onDestroy
     * unregisters it.
     */
    public void initCheckCodeViews() {
        checkCodeInput = (EditText) findViewById(R.id.et_check_code);
        checkCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six or more characters enable submit here, but submitRegister accepts only
                // exactly six. A seven-character code therefore enables the button and is then
                // rejected.
                if (s.toString().length() >= 6) {
                    checkCodeValid = true;
                    updateSubmitButton();
                } else {
                    checkCodeValid = false;
                    updateSubmitButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        checkCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && submitLayout.getState() == LoadingLayout.STATE_FAILED) {
                    submitLayout.setState(LoadingLayout.STATE_NORMAL);
                }
            }
        });
        registerSmsReceiver();
    }

    /**
     * Does nothing. Every view this screen wires up gets its own listener in initViews and its
     * helpers.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Enabled and clickable are set together so the loading layout both looks and behaves disabled
     * when any of the four flags is false.
     */
    private void updateSubmitButton() {
        if (phoneValid && passwordValid && checkCodeValid && passwordAgainValid) {
            submitLayout.setEnabled(true);
            submitLayout.setClickable(true);

        } else {
            submitLayout.setEnabled(false);
            submitLayout.setClickable(false);
        }
    }

    /**
     * The page address is the relative service path appended to host_m from the base activity. The
     * extras tell WebViewActivity to show its navigation bar with the given title.
     */
    public void onServiceClick(View v) {
        String u = "app/service?plat=android&ver=3.0";
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("is_show_nav", true);
        intent.putExtra("title", "服务协议");
        intent.putExtra("load_url", host_m + u);
        startActivity(intent);
    }

    private void registerSmsReceiver() {
        // Reads the raw PDU array from the "pdus" extra and parses each entry into an SmsMessage.
        // Only a body containing the fixed bracketed tag is used: StringUtil.extractVerifyCode
        // pulls the code from it into the input. Any exception, such as missing extras, is caught
        // and its stack trace printed.
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    try {
                        Object messages[] = (Object[]) intent.getExtras().get("pdus");
                        SmsMessage message;

                        for (Object currentMessage : messages) {
                            message = SmsMessage.createFromPdu((byte[]) currentMessage);
                            String content = message.getMessageBody();

                            if (content.contains("【示例课堂】") && checkCodeInput != null) {
                                checkCodeInput.setText(StringUtil.extractVerifyCode(content));
                                // Moves the cursor to the end of the inserted code. Setting the
                                // text also fires the code watcher, which updates checkCodeValid.
                                checkCodeInput.setSelection(checkCodeInput.getText().toString().length());

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority puts this receiver ahead of lower-priority receivers of the same
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * The null check and the reset to null make a second call do nothing.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pending countdown ticks are removed first so none runs against views of a destroyed
        // activity.
        if (countDownHandler != null) {
            countDownHandler.removeMessages(1);
        }
        super.onDestroy();
        unregisterSmsReceiver();
    }

    public void onGetCheckCodeClick(View v) {
        // The spaces added by the formatted input are stripped, so "123 4567 8901" becomes
        // "12345678901". That passes the check below: at least 11 characters, starting with "1".
        phoneNumber = phoneInput.getText().toString().trim().replace(" ", "");

        if (StringUtil.isEmpty(phoneNumber)) {
            phoneInput.requestFocus();
            showSoftInput();
            showToast("请输入手机号码");
        } else if (phoneNumber.length() >= 11 && phoneNumber.startsWith("1")) {
            // Sends the code request. Its reply is handled in updateUi case 1.
            sendRequest(1);
        } else {
            phoneInput.requestFocus();
            showSoftInput();
            showToast("手机号码格式错误，请重新输入");
        }
    }

    /*
     * 提交注册 发送注册请求
     */
    public void submitRegister() {
        // The checks run in this order: phone, code, password, confirmation, equality, agreement.
        // The first failure shows a toast and, except for the agreement, focuses the offending
        // field with the keyboard. Nothing is sent unless every check passes.
        phoneNumber = phoneInput.getText().toString().trim().replace(" ", "");

        if (StringUtil.isEmpty(phoneNumber)) {
            phoneInput.requestFocus();
            showSoftInput();
            showToast("请输入手机号码");
        } else if (phoneNumber.length() >= 11 && phoneNumber.startsWith("1")) {
            String check_code = checkCodeInput.getText().toString().trim();
            if (StringUtil.isEmpty(check_code)) {
                showToast("请输入短信验证码!");
                checkCodeInput.requestFocus();
                showSoftInput();
            } else if (check_code.length() != 6) {
                showToast("短信验证码错误，请检查");
                checkCodeInput.requestFocus();
                showSoftInput();
            } else {
                String pwd = passwordInput.getText().toString().trim();
                String pwdAgain = passwordAgainInput.getText().toString().trim();
                if (StringUtil.isEmpty(pwd)) {
                    showToast("请输入密码");
                    passwordInput.requestFocus();
                    showSoftInput();
                } else if (pwd.length() < 6 || pwd.length() > 16 || !StringUtil.isAlphanumeric(pwd)) {
                    showToast("6-16位的数字或字母密码");
                    passwordInput.requestFocus();
                    showSoftInput();
                } else if (StringUtil.isEmpty(pwdAgain)) {
                    showToast("再确认一次密码");
                    passwordAgainInput.requestFocus();
                    showSoftInput();
                } else if (pwdAgain.length() < 6 || pwdAgain.length() > 16 || !StringUtil.isAlphanumeric(pwdAgain)) {
                    showToast("6-16位的数字或字母密码");
                    passwordAgainInput.requestFocus();
                    showSoftInput();
                } else if (!pwd.equals(pwdAgain)) {
                    showToast("两次输入的密码不一致，请重试");
                    // Clearing both fields fires their watchers, which set passwordValid and
                    // passwordAgainValid to false and so disable submit until both are typed
                    // again.
                    passwordInput.setText("");
                    passwordAgainInput.setText("");

                    passwordInput.requestFocus();
                    showSoftInput();
                } else if (!protocolAgreed) {
                    showToast("请阅读并同意服务协议");
                } else { // 发送注册请求
                    registerParams.phonenumber = phoneNumber;
                    registerParams.regcode = check_code;
                    // Only the results of CryptoUtils.encrypt are kept in registerParams, and
                    // request 2 sends those values.
                    registerParams.password1 = CryptoUtils.encrypt(pwd);
                    registerParams.password2 = CryptoUtils.encrypt(pwdAgain);
                    // STATE_LOADING is set before the request. updateUi later moves it to STATE_SUCCESS on success
                    // or STATE_FAILED on failure.
                    submitLayout.setState(LoadingLayout.STATE_LOADING);
                    sendRequest(2);
                }
            }
        } else {
            phoneInput.requestFocus();
            showSoftInput();
            showToast("手机号码格式错误，请重新输入");
        }
    }

    /**
     * The bundle comes from the base class's getParamsBundle and is filled with keys that all
     * start with "json_prefix". Any type other than 1, 2 or 4 sends nothing.
     */
    protected void sendRequest(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
        case 1: // 发送短信验证码
            bundle.putString("json_prefixphone", phoneNumber);
            bundle.putInt("json_prefixtype", 1);
            String url = host + "/v3/student/user/getcode";
            // Code and register requests turn off the attached auth id. Request 4 does not call
            // this setter.
            request.setNeedAttachedAuthId(false);
            request.requestGet(url, 1, bundle, null, handler);
            // The progress bar is hidden again in updateUi case 1, or in the JSON-failure path.
            showProgressBar();// 显示加载框
            // The phone is recorded at code-request time. submitRegister later overwrites it with
            // the number present at submit.
            registerParams.phonenumber = phoneNumber;
            break;
        case 2:
            // 发送注册请求
            bundle.putString("json_prefixphone", registerParams.phonenumber);
            bundle.putString("json_prefixpassword1", registerParams.password1);
            bundle.putString("json_prefixpassword2", registerParams.password2);
            // The coupon field is added only when registerParams holds a non-empty couponCode.
            if (!StringUtil.isEmpty(registerParams.couponCode)) {
                bundle.putString("json_prefixcouponCode", registerParams.couponCode);
            }
            bundle.putString("json_prefixregcode", registerParams.regcode);

            // The city sent is the application's current city, and it is also kept in cityId.
            cityId = getMyApplication().city.cityID;
            bundle.putInt("json_prefixcityID", cityId);

            // 如果有保存的年级信息
            String s_grade = PrefsUtils.getCircleString(this, "KEY_GRADEVO");
            if (!StringUtil.isEmpty(s_grade)) {
                try {
                    gradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
                    bundle.putInt("json_prefixgradeID", gradeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            url = host + "/v3/student/user/register";
            request.setNeedAttachedAuthId(false);
            request.requestGet(url, 2, bundle, null, handler);
            break;
        case 4:
            // Sends only the fields whose changed flag was set in the registration success
            // callback. With neither flag set, the callback never calls this type.
            url = host + "/v3/student/user/savestudentinfov4";
            if (cityChanged) {
                bundle.putInt("json_prefixcityID", cityId);
            }
            if (gradeChanged) {
                bundle.putInt("json_prefixgradeID", gradeId);
            }
            request.requestGet(url, 4, bundle, null, handler);
            break;
        default:
            break;
        }

    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, final String jsonResult, boolean fromCache) {
        // The base class handles the result first, then this screen parses the body and branches
        // on the request flag.
        super.updateUi(baseResult, flag, url, params, jsonResult, fromCache);
        try {
            // A body that is not JSON skips every branch below; the error is logged and the
            // loading state is cleared.
            final JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
            case 1:
                hideProgressBar();

                // Only status 200 counts as success. Any other status shows the server's message
                // field as a toast.
                if (json.optInt("status") == 200) {
                    phoneInput.clearFocus();// 获取短信验证码 ，将光标置于验证码框
                    // After a sent code, focus and the keyboard move to the code input so the user
                    // can type or receive it.
                    this.checkCodeInput.requestFocus();
                    showSoftInput();
                    showToast("短信验证码发送成功");
                    startCountDown();
                } else {
                    showToast(json.optString("message"));
                }
                break;
            case 2: // 注册
                hideProgressBar();
                // On success the button animates to STATE_SUCCESS, and the rest runs in its callback
                // once that state change completes.
                if (json.optInt("status") == 200) {
                    submitLayout.setState(LoadingLayout.STATE_SUCCESS, new Runnable() {
                        @Override
                        public void run() {
                            submitLayout.setTitle(getResources().getString(R.string.register_success));
                            // The raw successful response is stored unchanged under loginJsonInfo
                            // before the user object is built from its data field.
                            PrefsUtils.putCircleString(RegisterActivity.this, "loginJsonInfo", jsonResult);
                            final JSONObject jsonData = json.optJSONObject("data");
                            final UserInfoVO userInfo = UserInfoVO.buildFromJson(jsonData);

                            // The city held by the application wins over the server's. For
                            // example, local 5 against server 3 sets userInfo.cityID to 5 and
                            // marks cityChanged.
                            cityId = getMyApplication().city.cityID;
                            if (cityId != userInfo.cityID) {
                                userInfo.cityID = cityId;
                                cityChanged = true;
                            }

                            String s_grade = PrefsUtils.getCircleString(RegisterActivity.this, "KEY_GRADEVO");
                            if (!StringUtil.isEmpty(s_grade)) {
                                try {
                                    gradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // Integer.valueOf throws on a null or non-numeric grade. That
                                // exception is caught and gradeChanged stays false. Otherwise a
                                // saved grade that differs from the server's replaces it.
                                if (!StringUtil.isEmpty(s_grade) && gradeId != Integer.valueOf(userInfo.grade)) {
                                    userInfo.grade = "" + gradeId;
                                    gradeChanged = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The updated user info is set on the application before request 4 is
                            // sent and before the main screen starts.
                            MyApplication.getInstance().setUserInfo(userInfo);
                            if (cityChanged || gradeChanged) {
                                sendRequest(4);
                            }

                            Intent intent = new Intent(RegisterActivity.this, MainFrameTabActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh
                            // task, removing this registration screen from the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                            // This runs after finish, which only schedules the activity's
                            // destruction, so the chat login call still runs inside this callback.
                            ChatUtils.loginChat(RegisterActivity.this, userInfo.userID, JNIHelper.s(userInfo.userID), null);

                        }
                    });
                } else {
                    // The failed state stays until any of the four inputs gains focus and its
                    // listener resets it.
                    submitLayout.setState(LoadingLayout.STATE_FAILED);
                    showToast(json.optString("message"));
                }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressBar();
            // Only the register request put the button into a loading state, so only flag 2 needs
            // it moved to failed here.
            if (flag == 2) {
                submitLayout.setState(LoadingLayout.STATE_FAILED);
            }
        }
    }
}
