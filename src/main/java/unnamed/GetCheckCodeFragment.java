/*
 * A phone-entry screen that requests an SMS verification code and then moves on to the code-entry
 * page. A text watcher enables the button only for a number typed in spaced 3-4-4 form. A click
 * removes focus from the field, checks the digits, puts the button into its loading state and
 * sends a GET with the phone number and codeType. updateUi handles that response under flag 0. On
 * success it opens RegisterCheckCodeFragment with the number and type; otherwise it leaves the
 * button failed until the field is focused again. Every view in the tree also hides the soft
 * keyboard on touch-down.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.widget.Phone344EditText;
import com.galravo.enjoystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class GetCheckCodeFragment extends BaseFragment {

    private Phone344EditText phoneEditText;
    /**
     * Shows the normal, loading, success and failed states, and gates the request.
     */
    private LoadingLayout checkCodeButton;

    /**
     * Rewritten on each click without spaces, then read by the request and by the success
     * runnable.
     */
    private String phoneNumber;

    // 获取验证码的类型，用于达成不同的事件目的
    private int codeType;

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_get_checkcode;
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        setNaviHeadTitle(getResources().getString(R.string.register_input_phone));

        Bundle bundle = getArguments();
        if (bundle!=null) {
            // getInt returns 0 when the key is absent, and without arguments codeType also stays
            // 0.
            codeType = bundle.getInt("getCodeType");
        }

        phoneEditText = (Phone344EditText) v.findViewById(R.id.et_account);
        phoneEditText.requestFocus();
        phoneEditText.setTextWatherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs exactly 3, 4 and 4 digits with single spaces: "138 0013 8000" enables the
                // button, "13800138000" does not.
                if(s.toString().matches("[0-9]{3} [0-9]{4} [0-9]{4}")) {
                    checkCodeButton.setEnabled(true);
                } else {
                    checkCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a number pasted or filled in whole is checked again once the field has formatted it 3-4-4
                onTextChanged(s, 0, 0, s.length());
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 3: 出错状态，0: 普通状态
                if (hasFocus && checkCodeButton.getState() == LoadingLayout.STATE_FAILED) {
                    checkCodeButton.setState(LoadingLayout.STATE_NORMAL);
                }
            }
        });

        checkCodeButton = (LoadingLayout) v.findViewById(R.id.tv_get_checkcode);
        // Disabled until the watcher sees a complete number.
        checkCodeButton.setEnabled(false);
        checkCodeButton.setOnClickListener(new LoadingLayout.ClickListener() {
            @Override
            public void onClick(View view) {
                // Takes focus away from the phone field. Focusing it again after an error then
                // fires onFocusChange, which clears STATE_FAILED.
                phoneEditText.clearFocus();
                checkCodeButton.requestFocus();
                onGetCheckCodeClick(view);
            }
        });
        hideKeyboardOnTouch(v);
    }

    /**
     * 点击空白处时隐藏软键盘
     */
    public void hideKeyboardOnTouch(View view) {
        if (view != null) {
            if (!(view instanceof EditText) || !(view instanceof Phone344EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts only on ACTION_DOWN and returns false, so the touch still reaches
                        // the view's own handling.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            activity.hideSoftInput();
                        }
                        return false;
                    }
                });
            }
            // Recurses into every child, so each descendant gets the same listener.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    hideKeyboardOnTouch(innerView);
                }
            }
        }
    }

    /**
     * 获取手机验证码对应的点击事件
     */
    public void onGetCheckCodeClick(View v) {
        // Trims the text and strips the spaces, so "138 0013 8000" becomes "13800138000".
        phoneNumber = phoneEditText.getText().toString().trim().replace(" ","");
        if (StringUtil.isEmpty(phoneNumber)) {
            showToast("请输入手机号码");
        } else if (phoneNumber.length() < 11 || !phoneNumber.startsWith("1")) {
            showToast("手机号码格式错误，请重新输入");
        } else {
            // Loading stays until updateUi sets success or failed.
            checkCodeButton.setState(LoadingLayout.STATE_LOADING);
            // Request type 0 becomes the flag that updateUi matches in its case 0.
            requestCheckCode(0);
        }
    }

    protected void requestCheckCode(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url;

        switch (requestType) {
            case 0:
                bundle.putString("json_prefixphone", phoneNumber);
                // codeType comes from the "getCodeType" argument and defaults to 0.
                bundle.putInt("json_prefixtype", codeType);
                url = activity.host + "/v3/student/user/getcode";
                // Sent without an auth id.
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 0, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);

        JSONObject json;

        try {

            // A body that is not valid JSON throws here and lands in the catch below.
            json = new JSONObject(jsonResult);

            switch (flag) {
                case 0:
                    activity.hideLoadingBar();
                    // Only a body status of 200 counts as success; any other value, including a
                    // missing one (0), shows the server message.
                    if (json.optInt("status") == 200) {
                        // The runnable runs with STATE_SUCCESS. It resets the button to normal before
                        // leaving for the verification page.
                        checkCodeButton.setState(LoadingLayout.STATE_SUCCESS, new Runnable() {
                            @Override
                            public void run() {
                                checkCodeButton.setState(LoadingLayout.STATE_NORMAL);
                                showToast("短信验证码发送成功");
                                RegisterCheckCodeFragment verifyCheckCodeFragment = new RegisterCheckCodeFragment();
                                Bundle param = new Bundle();
                                param.putString("phoneNumber", phoneNumber);
                                // The next page reads these under the keys "phoneNumber" and
                                // "type".
                                param.putInt("type",codeType);
                                verifyCheckCodeFragment.setArguments(param);
                                switchFragment(verifyCheckCodeFragment);
                            }
                        });

                    } else {
                        showToast(json.optString("message"));
                        // STATE_FAILED stays until the phone field gains focus again.
                        checkCodeButton.setState(LoadingLayout.STATE_FAILED);
                    }
                    break;
            }

        } catch (JSONException e) {
            // A response that isn't valid JSON is logged, and the button is put in the error
            // state.
            e.printStackTrace();
            // Only the code request (flag 0) resets the loading bar and the button.
            if (flag == 0) {
                activity.hideLoadingBar();
                checkCodeButton.setState(LoadingLayout.STATE_FAILED);
            }
        }
    }

    public void switchFragment(BaseFragment fragment) {
        // Does nothing without a fragment manager. The replaced page is pushed onto the back stack
        // so Back returns here, and commitAllowingStateLoss commits even after the activity has
        // saved its state.
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
                    .replace(R.id.content, fragment, fragment.getSimpleClassName()).addToBackStack(null).commitAllowingStateLoss();
        }
    }

}
