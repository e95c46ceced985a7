/*
 * Runs the phone-and-password login screen. Text watchers on both fields enable the login button
 * only when the phone number is in 3-4-4 form and the password is longer than five characters. A
 * click runs validateAndLogin, which sets the button to loading and calls sendRequest(0). The
 * response reaches updateUi as flag 0. On status 200 it stores the login JSON and the phone, may
 * fill a missing city or grade from local choices and save them with sendRequest(3), then
 * broadcasts, starts MyService, finishes the activity and logs into chat. cityId, cachedGradeId,
 * userGrade and the two changed flags carry values from updateUi into sendRequest(3).
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.activity.user.RegisterActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.service.MyService;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.widget.Phone344EditText;
import com.galravo.enjoystudy.R;
import com.lg.jni.JNIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment
{
    /**
     * Each time the fragment resumes, the keyboard is shown and the phone field gets focus, so the
     * user can start typing at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.showSoftInput();
        phoneInput.requestFocus();
    }

    /**
     * Shows the number as digits grouped 3-4-4 with spaces; the spaces are stripped before
     * validation and sending.
     */
    private Phone344EditText phoneInput;
    private EditText passwordInput;
    private LoadingLayout loginButton;
    private TextView registerView;
    /**
     * Set anew on each login request from the encrypted phone number plus the current time.
     */
    private String pushId;
    LoginActivity loginActivity;

    /**
     * Set only on the success path of updateUi and read by sendRequest(3). When no grade is
     * cached, cachedGradeId keeps its previous value, which is 0 at first.
     */
    private int cityId, cachedGradeId;
    int userGrade;
    /**
     * True only when the server left the value at zero or below and a local value was put in its
     * place.
     */
    private boolean cityIdChanged, gradeIdChanged;

    @Override
    public boolean getHideFragmentView()
    {
        return false;
    }

    @Override
    public int getFragmentContentViewId()
    {
        return R.layout.fragment_login_new;
    }

    @Override
    public void initWidget(View v)
    {
        // loginActivity stays null when the host is any other activity.
        if (getActivity() instanceof LoginActivity)
        {
            loginActivity = (LoginActivity) getActivity();
        }
        super.initWidget(v);

        setNaviHeadTitle("登录");
        setNaviLeftBackButton();

        phoneInput = (Phone344EditText) v.findViewById(R.id.etAccount);
        passwordInput = (EditText) v.findViewById(R.id.etPassword);
        registerView = (TextView) v.findViewById(R.id.tvRegister);
        TextView view = (TextView) v.findViewById(R.id.tv_forget);

        v.findViewById(R.id.tv_forget).setOnClickListener(this);
        registerView.setOnClickListener(this);

        loginButton = (LoadingLayout) v.findViewById(R.id.loginBtn);
        loginButton.isNewLogin = true;
        loginButton.setTitle("登录");
        // Starts disabled; only the two text watchers below enable it.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new LoadingLayout.ClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Focus leaves both inputs, so tapping either one again fires its focus listener,
                // which turns a failed button back to normal.
                phoneInput.clearFocus();
                passwordInput.clearFocus();

                loginButton.requestFocus();
                setCurrentLoadingLayout(loginButton);
                validateAndLogin();
            }
        });

        // The login button is enabled only for a full phone number and a password of at least 6 chars
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // While a request is loading, the enabled state is left alone, so typing cannot
                // re-enable the button during the request.
                if (loginButton.getState() != LoadingLayout.STATE_LOADING)
                {

                    // For example, "abc123" (6 chars) with "138 0013 8000" enables the button,
                    // while "13800138000" without spaces does not match the pattern.
                    if (s.toString().length() > 5
                            && phoneInput.getText().toString().matches("[0-9]{3} [0-9]{4} [0-9]{4}"))
                    {
                        loginButton.setEnabled(true);
                    }
                    else
                    {
                        loginButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focusing a field again after a failed login resets the button to normal, so it
                // can be pressed again.
                if (hasFocus)
                {
                    if (loginButton.getState() == LoadingLayout.STATE_FAILED)
                    {
                        loginButton
                                .setState(LoadingLayout.STATE_NORMAL);
                    }
                }
            }
        });

        // Registered through the field's own setTextWatherListener, not addTextChangedListener. It
        // runs the same check as the password watcher, with the typed text and the other field
        // swapped.
        phoneInput.setTextWatherListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                if (loginButton.getState() != LoadingLayout.STATE_LOADING)
                {
                    if (passwordInput.getText().toString().length() > 5
                            && s.toString().matches("[0-9]{3} [0-9]{4} [0-9]{4}"))
                    {
                        loginButton.setEnabled(true);
                    }
                    else
                    {
                        loginButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // a number pasted or filled in whole is checked again once the field has formatted it 3-4-4
                onTextChanged(s, 0, 0, s.length());
            }
        });

        phoneInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (hasFocus)
                        {
                            if (loginButton.getState() == LoadingLayout.STATE_FAILED)
                            {
                                loginButton
                                        .setState(LoadingLayout.STATE_NORMAL);
                            }
                        }
                    }
                });

        // Prefills the phone saved under KEY_USER_PHONE by the last successful login and puts the
        // cursor at its end.
        activity.initIntelligentSoftInputPanel(getView());
        String phone = PrefsUtils.getCircleStringOrEmpty(MyApplication
                .getInstance(), "KEY_USER_PHONE");
        if (!StringUtil.isEmpty(phone))
        {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle paramsToStore, String jsonString, boolean isCacheData)
    {

        // The base handling runs first. After it, a detached fragment or a finishing activity gets
        // no UI updates.
        super.updateUi(baseResult, flag, url, paramsToStore, jsonString, isCacheData);

        if (activity == null || getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        try {
            // If jsonString is not JSON, the JSONException is printed at the end and no branch
            // below runs.
            final JSONObject json = new JSONObject(jsonString);
            switch (flag)
            {

                // Flag 0 is the login request. The flag 3 save request falls to default, and its
                // response is not acted on here.
                case 0:
                    activity.hideProgressBar();
                    activity.hideSoftInput();
                    // Any status other than 200, including a missing one (optInt gives 0), shows
                    // the server message and marks the button failed.
                    if (json.optInt("status") != 200)
                    {
                        showToast(json.optString("message"));
                        loginButton.setState(LoadingLayout.STATE_FAILED);
                    } else
                    {
                        // All success work runs inside the runnable handed to setState together
                        // with the success state.
                        loginButton.setState(LoadingLayout.STATE_SUCCESS,
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The whole raw response is kept under loginJsonInfo.
                                        PrefsUtils.putCircleString(activity.mApp, "loginJsonInfo", jsonString);
                                        JSONObject jsonData = json.optJSONObject("data");
                                        final UserInfoVO userInfo = UserInfoVO.buildFromJson(jsonData);
                                        // userInfo may be null. In that case the phone is not
                                        // stored, and the dereference inside the try below throws;
                                        // the catch absorbs it, so the city and grade fill-in is
                                        // skipped.
                                        if (userInfo != null)
                                        {
                                            PrefsUtils.putCircleString(MyApplication.getInstance(),
                                                            "KEY_USER_PHONE", userInfo.phone);
                                        }
                                        // The fill-in runs when the server sent neither a city
                                        // name nor a non-zero city id, or neither a grade name nor
                                        // a grade that parses to non-zero. A non-numeric grade
                                        // throws NumberFormatException into the catch.
                                        try {
                                            // Fill in a missing city or grade from the locally selected ones
                                            if ((StringUtil.isEmpty(userInfo.city) && userInfo.cityID == 0)
                                                    || (StringUtil.isEmpty(userInfo.gradeName) && Integer
                                                    .parseInt(userInfo.grade, 10) == 0))
                                            {
                                                // Example: a server cityID of 0 with local city 5
                                                // gives cityID 5 and sets cityIdChanged. A server
                                                // cityID above 0 is kept even when it differs from
                                                // the local one.
                                                cityId = getMyApplication().city.cityID;
                                                if (cityId != userInfo.cityID && userInfo.cityID <= 0) {
                                                    userInfo.cityID = cityId;
                                                    cityIdChanged = true;
                                                }
                                                // The cached grade is a JSON object stored under
                                                // KEY_GRADEVO. When it is absent, cachedGradeId is
                                                // not reset.
                                                String s_grade = PrefsUtils.getCircleString(activity,
                                                        "KEY_GRADEVO");
                                                if (!StringUtil.isEmpty(s_grade))
                                                {
                                                    cachedGradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
                                                }
                                                userGrade = Integer.valueOf(userInfo.grade);
                                                // userGrade keeps the server's original value for
                                                // sendRequest(3). Example: server grade 0 with
                                                // cached grade 7 sets grade to "7" and sets
                                                // gradeIdChanged; if both are 0, nothing changes.
                                                if (cachedGradeId != userGrade && userGrade <= 0) {
                                                    userInfo.grade = "" + cachedGradeId;
                                                    gradeIdChanged = true;
                                                }
                                                // The changed info goes to the application before
                                                // the save request, which reads its cityID.
                                                MyApplication.getInstance()
                                                        .setUserInfo(userInfo);
                                                // The save request is sent only on this fill-in
                                                // path.
                                                sendRequest(3);
                                            }
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        activity.sendBroadcast(new Intent(
                                                "updateGroupInterruptList"));
                                        // When the activity's intent has isDownLine set to true,
                                        // the main tab screen opens. Otherwise the refresh and
                                        // web-login broadcasts are sent instead.
                                        if (LoginFragment.this.getActivity().getIntent()
                                                .getBooleanExtra("isDownLine", false))
                                        {
                                            Intent intent = new Intent(
                                                    LoginFragment.this.getActivity(),
                                                    MainFrameTabActivity.class);
                                            startActivity(intent);

                                        }
                                        else
                                        {
                                            Intent intentWeb = new Intent(
                                                    "REFERSH_RECVER");
                                            LoginFragment.this.getActivity()
                                                    .sendBroadcast(intentWeb);
                                            Intent intentWebLogin = new Intent(
                                                    "ACTION_WEBVIEW_LOGIN_SUCCESS");
                                            // A web_url extra is rebuilt with the fragment's
                                            // parameter bundle through buildGetUrl before it is
                                            // passed on. When the extra is empty or missing, the
                                            // broadcast goes out without it.
                                            String url = LoginFragment.this.getActivity().getIntent().getStringExtra("web_url");
                                            if (!TextUtils.isEmpty(url))
                                            {
                                                url = SimpleHttpClient.buildGetUrl(url, getParamsBundle());
                                                intentWebLogin.putExtra("web_url", url);
                                            }
                                            LoginFragment.this.getActivity().sendBroadcast(intentWebLogin);
                                        }

                                        PrefsUtils.saveForceComment(activity,
                                                true);

                                        // MyService is started with flag 0, and the activity is
                                        // finished before the chat login below.
                                        activity.startService(new Intent(activity,
                                                MyService.class).putExtra("flag", 0));
                                        activity.finish();

                                        if (userInfo != null)
                                        {
                                            // The chat login uses the user id and the value
                                            // JNIHelper.s returns for it. It is skipped when
                                            // userInfo is null.
                                            ChatUtils.loginChat(
                                                    activity,
                                                    userInfo.userID,
                                                    JNIHelper.s(userInfo.userID),
                                                    null);
                                        }
                                        // Set last, after the activity has been asked to finish.
                                        getMyApplication().loggedIn = true;
                                    }

                                });

                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new RequestNetworkProxy and parameter bundle. Only flag 0 (login) and
     * flag 3 (save student info) send anything.
     */
    protected void sendRequest(int flag)
    {
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle bundle = getParamsBundle();

        switch (flag)
        {
            case 0:

                // Strips the 3-4-4 spaces, so "138 0013 8000" becomes "13800138000".
                String account = phoneInput.getText().toString().trim()
                        .replace(" ", "");
                String pwd = passwordInput.getText().toString().trim();
                // The password is sent encrypted by CryptoUtils. pushId changes on each attempt
                // because it includes the current time in milliseconds.
                pwd = CryptoUtils.encrypt(pwd);
                pushId = CryptoUtils.encrypt(account + System.currentTimeMillis());

                bundle.putString("json_prefixphone", account);
                bundle.putString("json_prefixpassword", pwd);
                bundle.putString("json_prefixpushID", pushId);
                String url = activity.host
                        + "/v3/student/user/login";
                Handler handler = getDefaultNetworkHandler();
                // The login request sets setNeedAttachedAuthId to false; the save request keeps
                // the proxy's default.
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 0, bundle, null, handler);

                break;
            case 3:// 保存用户信息
                handler = getDefaultNetworkHandler();
                url = activity.host
                        + "/v3/student/user/savestudentinfov4";
                // The city id is sent only when it was filled in locally and the application's
                // user info still holds 0 or less. The grade is sent only when it was filled in
                // locally and the server's original grade was 0 or less.
                if (cityIdChanged && MyApplication.getInstance().getUserInfo().cityID <= 0)
                {
                    bundle.putInt("json_prefixcityID", cityId);
                }
                if (gradeIdChanged && userGrade <= 0)
                {
                    bundle.putInt("json_prefixgradeID", cachedGradeId);
                }
                request.requestGet(url, 3, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Forget-password clears the typed password before opening its screen, and register opens
        // RegisterActivity. Other ids do nothing.
        switch (v.getId())
        {
            case R.id.tv_forget:
                passwordInput.setText("");
                ActivityLauncher.openForgetPassword(getActivity());
                break;
            case R.id.tvRegister:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * The checks run in order, and the first failure shows its toast and stops. Only when every
     * check passes is the button set to loading and the login sent.
     */
    private void validateAndLogin()
    {
        String account = phoneInput.getText().toString().trim()
                .replace(" ", "");
        if (TextUtils.isEmpty(account))
        {
            showToast("请输入手机号码");
        }
        else if (account.length() < 11 || !account.startsWith("1"))
        {
            // This branch rejects numbers shorter than 11 digits or not starting with 1, such as
            // "23800138000"; longer numbers pass this check.
            showToast("手机号码格式错误，请重试");
        }
        else
        {
            String pwd = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(pwd))
            {
                showToast("请输入登录密码");
            }
            else if (pwd.length() < 6)
            {
                // Only the minimum length of 6 is checked here.
                showToast("密码为6-16位数字或字母组成，请重新输入");
            }
            else
            {
                // Loading is set before the request so that the text watchers stop changing the
                // button.
                loginButton.setState(LoadingLayout.STATE_LOADING);
                sendRequest(0);
            }
        }
    }

}
