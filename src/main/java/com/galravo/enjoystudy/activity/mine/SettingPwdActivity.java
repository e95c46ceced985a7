/*
 * Password step of a registration flow: it validates two password fields and an optional coupon
 * code, then passes the registration parameters from the intent on to SelectCityActivity. A text
 * watcher starts a coupon-owner lookup whenever the trimmed code reaches five characters. updateUi
 * parses the reply, shows the owner card and records the result in couponUserExisted. The next
 * button reads that flag, so a typed code only passes after a lookup has reported that its owner
 * exists.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 设置密码页面
 */
public class SettingPwdActivity extends BaseActivity{

	private EditText pwdInput;
	private EditText confirmPwdInput;
	private EditText couponCodeInput;
	private CheckBox agreementCheckBox;

	private LinearLayout couponInfoLayout;
	private RoundAngleImageView couponIcon;
	private TextView couponDescText;

	/**
	 * Shared by the watcher, updateUi and onRightNaviBtnClick. Only 1 lets a non-empty code pass,
	 * so both 0 and 2 (lookup pending or never run) block the next step.
	 */
	int couponUserExisted = 2;	//优惠码用户是否存在，0不存在，1存在, 2还没查

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must run before
		// the watcher is added because it assigns couponCodeInput.
		setContentView(R.layout.activity_setting_pwd);
		initViews();
        addCouponCodeWatcher();
	}

    private void addCouponCodeWatcher() {
        couponCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly five trimmed characters start a lookup. Typing "AB12C" sends a request,
                // and a sixth character falls to the else branch. The flag goes back to 2 first,
                // so an earlier 1 cannot pass while the new answer is pending.
                if(s.toString().trim().length() == 5) {
                    couponUserExisted = 2;
                    requestCouponOwner(0);
                } else {
                    // Any other length hides the owner card and restores the placeholder text and
                    // avatar.
                    couponInfoLayout.setVisibility(View.GONE);
                    couponDescText.setText("-");
                    couponIcon.setImageResource(R.drawable.default_avatar);
                    couponUserExisted = 2;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initViews() {
		setNaviHeadTitle("设置密码");
		setNaviRightButton("下一步");
		pwdInput = (EditText) findViewById(R.id.et_pwd1);
		confirmPwdInput = (EditText) findViewById(R.id.et_pwd2);
		agreementCheckBox = (CheckBox) findViewById(R.id.cb);
		couponCodeInput = (EditText) findViewById(R.id.et_couponCode);
		couponInfoLayout = (LinearLayout) findViewById(R.id.ll_coupon);
		couponIcon = (RoundAngleImageView) findViewById(R.id.iv_couponIcon);
		couponDescText = (TextView) findViewById(R.id.tv_couponDesc);

		// When the extra is absent, the coupon area keeps the visibility given in the layout.
		// Otherwise showCouponCodeArea == 1 shows it and any other value hides it.
		RegisterTransmitParamsVO registerParams = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
		if(registerParams != null) {
            if(registerParams.showCouponCodeArea == 1) {
                findViewById(R.id.ll_couponcode).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_couponcode).setVisibility(View.GONE);
            }
        }
	}



	@Override
	public void onRightNaviBtnClick(View view) {
		// Checks run in a fixed order: agreement, first password, second password, match, coupon.
		// The first one that fails shows a toast and returns.
		if(!agreementCheckBox.isChecked()) {
			showToast("请阅读服务协议!");
			return;
		}
		String pwd1 = pwdInput.getText().toString().trim();
		String pwd2 = confirmPwdInput.getText().toString().trim();
        String couponCode = couponCodeInput.getText().toString().trim();
		if(StringUtil.isEmpty(pwd1)) {
			showToast("请输入密码");
			pwdInput.requestFocus();
			return;
		} else if(pwd1.length()<6 || pwd1.length()>16 || !StringUtil.isAlphanumeric(pwd1)) {
			showToast("密码为6-16位数字或字母组合");
			pwdInput.requestFocus();
			return;
		}
		if(StringUtil.isEmpty(pwd2)) {
			showToast("请再次输入密码");
			confirmPwdInput.requestFocus();
			return;
		} else if(pwd2.length()<6 || pwd2.length()>16 || !StringUtil.isAlphanumeric(pwd2)) {
			showToast("重复密码为6-16位数字或字母组合");
			confirmPwdInput.requestFocus();
			return;
		}
		// On a mismatch both fields are cleared, so the user re-enters both.
		if(!pwd1.equals(pwd2)){
			showToast("两次输入的密码不一致");
			pwdInput.setText("");
			confirmPwdInput.setText("");
			pwdInput.requestFocus();
			return;
		}
        //如果有优惠码的话应该是要去验证的，判断这里的优惠码是否正确。
        if(!StringUtil.isEmpty(couponCodeInput.getText().toString().trim())) {
            // A non-empty code passes only if the last lookup set the flag to 1. A code whose
            // length is not five never starts a lookup and stays at 2.
            if (couponUserExisted != 1) {
                showToast("您输入的优惠码不存在");
                return;
            }
        }

		// Precondition: the intent must carry this extra here, because params is dereferenced
		// directly.
		RegisterTransmitParamsVO params = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
		params.password1 = CryptoUtils.encrypt(pwd1);
		params.password2 = CryptoUtils.encrypt(pwd2);
		// This is an empty string when no code was typed, and it is forwarded as is.
		params.couponCode = couponCode;
		Intent i = new Intent(this, SelectCityActivity.class);
		i.putExtra("registertransmitparams", params);
		startActivity(i);
	}

    /**
     * Only type 0 does anything. The 0 passed to requestPost comes back as resultCode in updateUi,
     * where it selects the coupon branch.
     */
    protected void requestCouponOwner(int type) {
        RequestNetworkProxy proxy = new RequestNetworkProxy(this);
        Handler handler = getDefaultNetworkHandler();
        Bundle bundle = getParamsBundle();
        switch (type) {
            case 0:
                showProgressBar();
                String url = host + "/v3/couponcode/getownerinfo";
                bundle.putString("couponcode", couponCodeInput.getText().toString().trim());
                proxy.setNeedAttachedAuthId(false);
                proxy.requestPost(url, 0, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult result, int resultCode, String msg, Bundle bundle, String resultJson,
                            boolean isLoadFromCache) {
        super.updateUi(result, resultCode, msg, bundle, resultJson,
                isLoadFromCache);
        try {
            JSONObject json = new JSONObject(resultJson);
            // The progress bar is hidden once the body parses, whatever the status. The catch
            // block hides it when parsing fails.
            hideProgressBar();
            if (json.optInt("status") == 200) {
                switch (resultCode) {
                    case 0:
                        JSONObject data = json.optJSONObject("data");
                        // optInt yields 0 when the key is missing, which is treated as "no owner".
                        // Any non-zero value shows the card, but only 1 later passes validation.
                        couponUserExisted = data.optInt("userExisted");
                        if (couponUserExisted == 0) {
                            showToast(data.optString("hintText"));
                        } else {
                            JSONObject userInfo = data.optJSONObject("userInfo");
                            couponInfoLayout.setVisibility(View.VISIBLE);
                            // The avatar thumbnail is requested square, 27dp converted to pixels
                            // for both width and height.
                            int w = DensityUtil.dip2px(this, 27);
                            String userHeadPic = userInfo.optString("userHeadPic");
                            userHeadPic = BitmapUtil.getThumbnailUrl(userHeadPic, w, w);
                            AsyncImgLoadEngine.getInstance().loadImage(userHeadPic, couponIcon, R.drawable.default_avatar, null);
                            couponDescText.setText(userInfo.optString("showText"));
                        }

                        break;
                }
            } else {
                // On a non-200 reply the flag stays 2, so a typed code is still rejected.
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }
}
