/*
 * Runs the SMS verification-code step of a phone flow: it starts a 60-second resend lockout on
 * open, reads the phone number and code type from its arguments, and auto-fills the code from
 * incoming SMS messages that carry a fixed bracketed tag. sendCodeRequest issues either the resend
 * request (flag 0) or the check request (flag 1) through the shared network handler, and updateUi
 * routes each reply by that same flag. A successful check packs the phone, server regcode, coupon
 * flag and type into one object and replaces this screen with SetPasswordFragment. The SMS
 * receiver and pending countdown messages are torn down when the view or fragment is destroyed.
 */
package unnamed;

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
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.mine.SettingPwdActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号码发送验证码
 */
public class RegisterCheckCodeFragment extends BaseFragment {
    private TextView codeInputView;
    private EditText codeInput;
    private   TextView countdownView; //等待验证码剩下的秒数
    private   LoadingLayout nextStepLayout;//下一步操作
	private   String phoneNumber;//填入的手机号码
	/**
	 * Read from the "type" argument; it is sent as the type parameter in both requests and
	 * forwarded to the next screen.
	 */
	private   int codeType;//验证码用处
    /**
     * Non-null only while registered with the activity; unregisterSmsReceiver sets it back to
     * null, so a second unregister call does nothing.
     */
    private  BroadcastReceiver smsReceiver;

    /**
     * Drives the countdown through a chain of what=1 messages, where each message carries the
     * remaining seconds in arg1 and schedules the next one a second later.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            if (what == 1) {
                int time = msg.arg1;
                // When arg1 is 0, or the activity is gone, the chain stops and the else branch
                // re-enables the resend link. For example, arg1=1 shows 0 and sends 0, and that
                // next message ends the countdown.
                if (time > 0 && activity != null) {
                    time--;
                    String timeCountDownFormat = activity.getResources().getString(R.string.register_checkcode_countdown);
                    timeCountDownFormat = String.format(timeCountDownFormat, time);
                    countdownView.setText(timeCountDownFormat);
                    final Message message = countdownHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = time;
                    // Reposts with the decremented value, so the sequence started at 60 displays
                    // 59 down to 0, one value per second.
                    sendMessageDelayed(message, 1000L);                                    
                } else {
                    //CountDown of verification code is End,Allow User to Click getCheckCode Btn
                    countdownView.setVisibility(View.GONE);

                    codeInputView.setEnabled(true);
                    codeInputView.setClickable(true);
                    codeInputView.setTextColor(RegisterCheckCodeFragment.this.getResources().getColor(R.color.color_e8));
                }
            }
        }
    };

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_verify_checkcode;
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public void initWidget(final View v) {
        super.initWidget(v);
        setNaviHeadTitle(getResources().getString(R.string.register_input_checkcode));
        // Missing arguments leave phoneNumber null and codeType 0.
        final Bundle bundle = getArguments();
        if (bundle != null) {
        	phoneNumber = bundle.getString("phoneNumber");
			codeType = bundle.getInt("type");
        }
        codeInputView = (TextView)v.findViewById(R.id.tv_re_getcheckcode);
        codeInputView.getPaint().setUnderlineText(true);
        codeInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCheckCodeClick(v);
            }
        });
        codeInput = (EditText)v.findViewById(R.id.et_check_code);
        codeInput.requestFocus();
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Enables the next-step button at six or more characters. onNextStepClick still
                // rejects anything that is not exactly six after trimming, so "1234567" enables
                // the button but then shows the error toast.
                if(s.toString().length()>=6){
                	nextStepLayout.setEnabled(true);
                }else{
                	nextStepLayout.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // reset the error state (3) to idle (0) when editing again
                    if (nextStepLayout.getState() == LoadingLayout.STATE_FAILED) {
                        nextStepLayout.setState(LoadingLayout.STATE_NORMAL);
                    }
                }
            }
        });

        countdownView = (TextView)v.findViewById(R.id.tv_checkcode_countdown);
        nextStepLayout = (LoadingLayout)v.findViewById(R.id.tv_next_step);

        // The button stays disabled until the text watcher sees at least six characters.
        nextStepLayout.setEnabled(false);
        codeInput = (EditText)v.findViewById(R.id.et_check_code);
        codeInput.requestFocus();
		// Registered here and unregistered in onDestroyView.
		registerSmsReceiver();     

        countdownView = (TextView)v.findViewById(R.id.tv_checkcode_countdown);
        nextStepLayout = (LoadingLayout)v.findViewById(R.id.tv_next_step);
        // Moving focus off the input means the next tap on it fires onFocusChange with hasFocus
        // true, which clears a FAILED state left by a rejected code.
        nextStepLayout.setOnClickListener(new LoadingLayout.ClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.clearFocus();
                nextStepLayout.requestFocus();
                onNextStepClick(v);
            }
        });
        
        // The resend link starts locked because startCountdown runs right away; the handler
        // unlocks it only when the count reaches zero.
        codeInputView.setEnabled(false);
        codeInputView.setClickable(false);
		codeInputView.setTextColor(getResources().getColor(R.color.color_b2));
        startCountdown();
		activity.initIntelligentSoftInputPanel(getView());

    }
    /**
     * Builds and registers a receiver that parses every PDU in an SMS_RECEIVED broadcast and
     * writes the extracted code into the input when the body contains the tag.
     */
    private void registerSmsReceiver(){

        smsReceiver = new BroadcastReceiver(){ 
			    
				public void onReceive(Context context, Intent intent) { 
			        if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) { 
			        try{
						Bundle bunle = intent.getExtras(); 
						// The "pdus" extra holds one raw byte array per message part, and each
						// part is decoded separately with SmsMessage.createFromPdu.
						Object messages[] = (Object[])bunle.get("pdus"); 
						for(Object pdus:messages){ 
							byte[] pdusmessage = (byte[])pdus; 
							SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
							String content = sms.getMessageBody();
							// Only messages with the fixed tag are used, and only while the input
							// view exists, so other SMS traffic is ignored.
							if(content.contains("【示例课堂】") && codeInput!=null){
								codeInput.setText(StringUtil.extractVerifyCode(content));
								// Move the cursor to end
								codeInput.setSelection(codeInput.getText().toString().length());
							}
						}
			        }catch(Exception e){
						e.printStackTrace();
			        }
				 } 
			} 
  
		};
        IntentFilter filter = new IntentFilter(); 
	    filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The maximum priority places this receiver first among the ordered receivers for this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
	    activity.registerReceiver(smsReceiver, filter);
    }
	
	
	private void unregisterSmsReceiver(){
		if(smsReceiver!=null){
			activity.unregisterReceiver(smsReceiver);
	        smsReceiver = null;
		}
    }

	/**
	 * Also unregisters here in case the view teardown did not already do it; the null guard keeps
	 * the two calls from clashing.
	 */
	public void onDestroy(){
		super.onDestroy();
		unregisterSmsReceiver();
	}
    
    /**
     * Shows the countdown label and posts arg1=60 for immediate handling, which displays 59 first.
     */
    private void startCountdown(){
        countdownView.setVisibility(View.VISIBLE);
        final Message message = countdownHandler.obtainMessage();
        message.what = 1;
        message.arg1 = 60;
        message.sendToTarget();
    }
    
	//点击获取验证码回调
    public void onGetCheckCodeClick(View v) {
		codeInputView.setEnabled(false);
		codeInputView.setClickable(false);
		codeInputView.setTextColor(getResources().getColor(R.color.color_b2));
        activity.showLoadingBar();
        sendCodeRequest(0);
    }    
	//点击下一步按钮回调
    public void onNextStepClick(View v) {
        if (StringUtil.isEmpty(codeInput.getText().toString().trim())) {
			showToast("请输入短信验证码!");
        } else if (codeInput.getText().toString().trim().length() != 6) {
			showToast("短信验证码错误，请检查");
		} else {
			//提交验证码至服务器判断
            nextStepLayout.setState(LoadingLayout.STATE_LOADING);
            sendCodeRequest(1);
        }
    }

    /**
     * The requestType doubles as the flag that updateUi receives, so 0 must stay the resend and 1
     * the check. Both are GETs that carry no auth id, and any other value sends nothing.
     */
    protected void sendCodeRequest(int requestType) {
        final RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        final Handler handler = getDefaultNetworkHandler();
        final Bundle bundle = getParamsBundle();
		final String url;
        switch (requestType) {
            case 0: {
            	   bundle.putString("json_prefixphone",phoneNumber);
				   bundle.putInt("json_prefixtype",codeType);
				   url = activity.host + "/v3/student/user/getcode";
				    request.setNeedAttachedAuthId(false);
                    request.requestGet(url, 0, bundle, null, handler);
                break;

				 }
            case 1: {
					bundle.putString("json_prefixphone",phoneNumber);
					bundle.putString("json_prefixverifyCode",codeInput.getText().toString().trim());
					bundle.putInt("json_prefixtype",codeType);
					url = activity.host + "/v3/student/user/checkcode";
					request.setNeedAttachedAuthId(false);
                	request.requestGet(url, 1, bundle, null, handler);
                break;
				}
            default:
                break;
        }
    }

    /**
     * Handles both replies. Status 200 counts as success, and any parse failure resets the UI for
     * whichever flag was pending.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle searchParams,
            String result, boolean fromCache) {
        super.updateUi(baseResult, flag, url, searchParams, result, fromCache);
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            switch (flag) {
                case 0: {
                    activity.hideLoadingBar();
                    // On success the countdown restarts from 60 while the link stays locked from
                    // onGetCheckCodeClick.
                    if (json.optInt("status") == 200) {
						showToast("短信验证码发送成功");
                        startCountdown();
                    } else {
                        codeInputView.setEnabled(true);
                        codeInputView.setClickable(true);
						codeInputView.setTextColor(getResources().getColor(R.color.color_e8));
						showToast(json.optString("message"));
                    }
					
                    break;
                }
                case 1: {
                    
                    if (json.optInt("status") == 200) {
                        //code验证成功
						final String regcode = json.optJSONObject("data").optString("regcode");
						final int  showCouponCodeArea =json.optJSONObject("data").optInt("showCouponCodeArea");
                        // The screen switch runs only after the SUCCESS state finishes. The button
                        // is reset to NORMAL first so it is idle if the user comes back via the
                        // back stack.
                        nextStepLayout.setState(LoadingLayout.STATE_SUCCESS, new Runnable() {
                            @Override
                            public void run() {
                                nextStepLayout.setState(LoadingLayout.STATE_NORMAL);
                                Intent it = new Intent(RegisterCheckCodeFragment.this.activity, SettingPwdActivity.class);
								// Phone, regcode, coupon flag and code type travel to
								// SetPasswordFragment as one serializable object under "param".
								RegisterTransmitParamsVO vo = new RegisterTransmitParamsVO();
								vo.phonenumber = phoneNumber;
								vo.regcode   = regcode;
								vo.showCouponCodeArea = showCouponCodeArea;
								vo.type = codeType;
								Bundle param = new Bundle();
								param.putSerializable("param", vo);

								final SetPasswordFragment registerSetPwdFragment =new SetPasswordFragment();
								registerSetPwdFragment.setArguments(param);
								RegisterCheckCodeFragment.this.switchFragment(registerSetPwdFragment);
								
                            }
                        });
                        
                    } else {
                        // FAILED stays until the input regains focus or the next check sets
                        // LOADING.
                        nextStepLayout.setState(LoadingLayout.STATE_FAILED);
						showToast(json.optString("message"));
                    }
                    break;
                }
                default: {
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (flag == 0) {
                activity.hideLoadingBar();
                codeInputView.setEnabled(true);
                codeInputView.setClickable(true);
                codeInputView.setTextColor(getResources().getColor(R.color.color_e8));
            } else if (flag == 1) {
                nextStepLayout.setState(LoadingLayout.STATE_FAILED);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
        }
        unregisterSmsReceiver();

        super.onDestroyView();
    }

	/**
	 * Replaces the content container with slide animations and adds to the back stack so back
	 * returns here. Committing with state loss allowed lets a reply that arrives after state
	 * saving still switch screens.
	 */
	public void switchFragment(final BaseFragment fragment) {
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out).replace(R.id.content, fragment, fragment.getSimpleClassName()).addToBackStack(null).commitAllowingStateLoss();
        }
       
    }
}
