/*
 * Settings screen: onCreate builds the rows, then asks the server for update information. All
 * network calls go through sendRequest, which tags each call with a type: 0 for logout, 1 for the
 * push-notification switch and 2 for the update check. Responses arrive in updateUi with that same
 * type, and updateUi updates views, preferences and broadcasts. The pushClosed field is shared by
 * onNotifyClick, sendRequest and updateUi, and the shake-feedback flag is stored in preferences.
 * The menu key opens a maintenance dialog that can clear patches or the image cache and restart
 * the app.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.service.RecommendAppService;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.UserInfoVO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AppRestarter;
import unnamed.AppUtils;
import unnamed.CacheUtils;
import unnamed.DateUtils;
import unnamed.DialogUtils;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

/**
 * 设置
 * 
 *
 */
public class SystemSettingActivity extends BaseActivity {
	/**
	 * 版本号
	 */
	private TextView versionText;
	
	/**
	 * 版本更新提示
	 */
	private TextView promptText;
	
	/**
	 * 通知开关图标
	 */
	private ImageView notifyImage;
	
	/**
	 * 修改密码
	 */
	private RelativeLayout changePasswordLayout;
	
	/**
	 * 退出登录
	 */
	private RelativeLayout exitLoginLayout;
	
	/**
	 * 客服电话
	 */
	private RelativeLayout customerServiceLayout;
	
	/****支持母版顶部背景**/
	private LinearLayout topBackground;
	/**
	 * 关于
	 */
	private RelativeLayout aboutLayout;
	
	/**
	 * 反馈
	 */
	private RelativeLayout feedbackLayout;
	
	/**
	 * 功能介绍
	 */
	private RelativeLayout functionIntroLayout;
	
	/**
	 * 关闭推送信息传至服务器：0启动推送，1关闭推送
	 */
	private int pushClosed;

	/**
	 * Whether shake-to-feedback is on; loaded from the preference KEY_SHAKE_FEEDBACK_SWITCH, which
	 * defaults to true, and written back on every toggle.
	 */
	private boolean shakeFeedbackEnabled;

	private ImageView shakeToggleImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		
		initViews();
		// Type 2 is the update check; updateUi hands its data to handleVersionUpdate.
		sendRequest(2); // 获取版本更新
	}
	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	private void initViews() {
		
		// 0 means push is on and any other value means off; a missing extra counts as on.
		pushClosed = getIntent().getIntExtra("isPushClosed", 0);
		
		setNaviHeadTitle("设置");
		topBackground=(LinearLayout)findViewById(R.id.ll_topbg);
       try {
		AsyncImgLoadEngine.getInstance().loadBackgroundRes(topBackground, R.drawable.systemsettingbackground);
	} catch (Exception e) {
		e.printStackTrace();
	}
		versionText = (TextView)findViewById(R.id.tv_version);
		promptText = (TextView)findViewById(R.id.tv_prompt);
		notifyImage = (ImageView)findViewById(R.id.iv_notify);
		/**
		 * 判断真是情况
		 */
		if (pushClosed==0) {
			// switch_1 is shown for the enabled state and switch_2 for the disabled one, the same
			// pairing used by updateShakeToggle and by updateUi.
			notifyImage.setImageResource(R.drawable.switch_1);
		} else {
			notifyImage.setImageResource(R.drawable.switch_2);
		}
		
		changePasswordLayout = (RelativeLayout)findViewById(R.id.rl_change_password);
		aboutLayout = (RelativeLayout)findViewById(R.id.rl_aboutcrazyteacher);
		feedbackLayout = (RelativeLayout)findViewById(R.id.rl_feedback); // 使用反馈
		functionIntroLayout = (RelativeLayout)findViewById(R.id.rl_function_introduction);
		exitLoginLayout = (RelativeLayout)findViewById(R.id.rl_exit_login);
		customerServiceLayout = (RelativeLayout)findViewById(R.id.rl_customer_service); 
		// The dial listener is attached only when the config map has entries; otherwise tapping
		// the row does nothing. The phone key may still be missing from the map, which is checked
		// at dial time.
		if(MyApplication.getInstance().configMap!=null&&!MyApplication.getInstance().configMap.isEmpty()){
			final String phone =MyApplication.getInstance().configMap.get("service.online.phone");
			customerServiceLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					DialogUtils.createCancelableDialog(SystemSettingActivity.this, "提示", "是否确定拨打客服电话？", "立即拨打", "取消",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog helper stores the dialog in the button's tag, so it is
							// dismissed here before dialing.
							Dialog dlg = (Dialog) v.getTag();
							dlg.dismiss();
							if (!TextUtils.isEmpty(phone)) {
								// ACTION_CALL dials at once but needs the call permission; without
								// it startActivity throws SecurityException, and the fallback
								// ACTION_DIAL only opens the dialer with the number filled in.
								Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
								try {
									startActivity(intent);
								} catch (SecurityException e) {
									startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone)));
								}
							}
							
							
						}
					},null);
					
				}
			});
		}
		
		
		// For example, a version name of 3.0 is shown as V3.0.
		String version = String.format("V%s", AppUtils.getVersionName(this)); // 版本号显示
		versionText.setText(version);
		
		// The password-change and logout rows are shown only to a signed-in user and are hidden
		// otherwise.
		if (isLogin()) {
			changePasswordLayout.setBackgroundResource(R.drawable.bg_middle);
			changePasswordLayout.setVisibility(View.VISIBLE);
			exitLoginLayout.setVisibility(View.VISIBLE);
		} else {
			changePasswordLayout.setVisibility(View.GONE);
			exitLoginLayout.setVisibility(View.GONE);
		}

		shakeToggleImage = (ImageView) findViewById(R.id.iv_toggle);

		// Defaults to enabled when the preference has never been written.
		shakeFeedbackEnabled = PrefsUtils.getNickBooleanOrDefault(MyApplication.getInstance(), "KEY_SHAKE_FEEDBACK_SWITCH", true);
		updateShakeToggle();
		shakeToggleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StaticLogUtils.logPageEvent(SystemSettingActivity.this, "user_center_setup", "bug_feedback_click");

				// The order is: flip the flag, redraw the icon, store the preference, then refresh
				// mShakeUtil after the new value is written.
				shakeFeedbackEnabled = !shakeFeedbackEnabled;
				updateShakeToggle();
				PrefsUtils.putNickBoolean(MyApplication.getInstance(), "KEY_SHAKE_FEEDBACK_SWITCH", shakeFeedbackEnabled);
				mShakeUtil.refresh(SystemSettingActivity.this);
			}
		});
	}

	/**
	 * Redraws the shake switch from shakeFeedbackEnabled; called once during setup and again after
	 * each tap.
	 */
	private void updateShakeToggle() {
		if (shakeFeedbackEnabled) {
			shakeToggleImage.setImageResource(R.drawable.switch_1);
		} else {
			shakeToggleImage.setImageResource(R.drawable.switch_2);
		}
	}
	
	@Override
	protected void onResume() {
		MyApplication.getInstance().resumeFlag=false;
		super.onResume();
	}
	
	/**
	 * 修改密码
	 * @param v
	 */
	public void onUpdatePwdClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "set_password_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityLauncher.openUpdatePassword(this);
	}

	/**
	 * 重置密码
	 * @param v
	 */
	public void onSeekPwdClick(View v) {
		Intent forgetPwd = new Intent(this, ForgetPwd1Activity.class);
		startActivity(forgetPwd);
	}
	
	/**
	 * 服务协议
	 * @param v
	 */
	public void onServiceClick(View v){
		// A relative path that is appended to host_m to form the page address.
		String u = "app/service?plat=android&ver=3.0";
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("is_show_nav", true);
		intent.putExtra("title", "服务协议");
		intent.putExtra("load_url", host_m+u);
		intent.putExtra("type", "agreement_click");
		startActivity(intent);
	}
	
	/**
	 * 关于
	 * @param v
	 */
	public void onAboutUsClick(View v){
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "about_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String u = "app/about?plat=android&ver=3.0";
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("is_show_nav", true);
		intent.putExtra("title", "关于我们");
		intent.putExtra("type", "about_click");
		intent.putExtra("load_url", host_m+u);
		startActivity(intent);
	}
	
	/**
	 * 反馈
	 * @param v
	 */
	public void onFeedBackClick(View v){
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "feedback_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityLauncher.openShakeFeedback(this, null, "使用反馈");
	}

	/**
	 * 功能介绍
	 * @param v
	 */
	public void onFunctionIntroductionClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "introduce_click");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, WebViewActivity.class);
		// Unlike the agreement and about pages, this one passes no title or is_show_nav extra.
		String url = this.host_m + "app/funcintro";
		intent.putExtra("load_url", url);
		intent.putExtra("type", "introduce_click");
		this.startActivity(intent);
	}

	public void onUpClick(View v) {

		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "score_click");
			Uri uri = Uri
					.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}

	}
	/**
	 * 通知开关
	 * @param v
	 */
	public void onNotifyClick(View v){
		// pushClosed is flipped only while the request is built, then restored. The flag and icon
		// only change in updateUi when the status is 200.
		int previousPushClosed = pushClosed;
		if (pushClosed==0) {
			pushClosed = 1;
		} else {
			pushClosed = 0;
		}
		
		sendRequest(1);
		pushClosed = previousPushClosed;
	}
	
	/**
	 * 退出登录
	 * 
	 * @param v
	 */
	public void onExitLoginClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_setup", "login_out_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the confirm button sends the logout request; the cancel listener is null.
		DialogUtils.showFollowDialog(this, "提示", "确定要退出登录吗?", "重新登录", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Dialog dlg = (Dialog) v.getTag();
				dlg.dismiss();
				sendRequest(0);
			}
		}, null);

	}
	
	/**
	 * Builds and sends the request for requestType, passing the same number as the request id so
	 * that updateUi can switch on it. Each branch shows the progress bar, and the matching
	 * updateUi case hides it. An unknown type does nothing.
	 */
	protected void sendRequest(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle requestData = getParamsBundle();
		Handler requestHandler = getDefaultNetworkHandler();
		String url;
		switch (requestType) {
		case 0: // 退出登录
			showProgressBar();
			requestData.putString("json_prefixphone", MyApplication.getInstance().userInfo.phone);
			url = host + "/v3/student/user/logout";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, requestData, null, requestHandler);
			break;
		case 1: //通知开关
			showProgressBar();
			// Sends the flipped value prepared by onNotifyClick, which is the requested new state.
			requestData.putInt("json_prefixisPushCloesd", pushClosed);
			url = host + "/v3/student/user/setsysnotify";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 1, requestData, null, requestHandler);
			break;
		case 2: // 获取版本更新
			showProgressBar();
			url = host + "/v3/common/update/check";
			requestData.putString("productID", "102");
			request.setNeedAttachedAuthId(false);
			// Only the update check uses POST; the logout and push-switch requests use GET.
			request.requestPost(url, 2, requestData, null, requestHandler);
			break;
		}
	}
	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url,
			Bundle requestData, String responseContent, boolean result) {
		super.updateUi(baseResult, requestType, url, requestData, responseContent, result);
		try {
			JSONObject jsonObject = new JSONObject(responseContent);
			switch (requestType) {
			case 0:
				hideProgressBar();
				hideSoftInput(); // 隐藏键盘
				// Only status 200 ends the session; any other status shows the server's message
				// and leaves the user signed in.
				if (jsonObject.optInt("status") == 200) {
					
					// Clears the stored login JSON and the cached minehome entry, resets the user
					// info to an empty object, then broadcasts REFERSH_RECVER.
					PrefsUtils.putCircleString(mApp, "loginJsonInfo", "");
					CacheUtils.putString(mApp, "minehome", "");
					getMyApplication().setUserInfo(new UserInfoVO());
					Intent stateIntent = new Intent("REFERSH_RECVER");
					sendBroadcast(stateIntent);
					
					// 退出聊天室登录
					EMChatManager.getInstance().logout();
					
					finish();

                    // This still runs after finish(), because finish only schedules the activity
                    // to close and does not return from the method.
                    mShakeUtil.unregister();
				} else {
					showToast(jsonObject.optString("message"));
				}
				break;
			case 1:
				hideProgressBar();
				if (jsonObject.optInt("status") == 200) {
					// pushClosed still holds the value from before the tap, because onNotifyClick
					// restored it, so flipping it here gives the requested state: for example, 0
					// before the tap becomes 1.
					pushClosed = pushClosed == 0 ? 1 : 0;
					if (pushClosed==0) {
						notifyImage.setImageResource(R.drawable.switch_1);
						
					} else {
						notifyImage.setImageResource(R.drawable.switch_2);
					}
					// The new state is sent as the string "0" or "1", with send_type 8.
					sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", pushClosed+"").putExtra("send_type", 8));
				} else {
					showToast(jsonObject.optString("message"));
				}
				break;
			case 2:
				hideProgressBar();
				if (jsonObject.optInt("status") == 200) {
					// Only the data object is passed on, as a string.
					handleVersionUpdate(jsonObject.getJSONObject("data").toString());
				} else {
					showToast(jsonObject.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
     * 版本更新处理
     *
     * @param responseContent
     */
    public void handleVersionUpdate(String responseContent) {
        try {
        	// The raw data is cached before parsing, so it is stored even if parsing fails below.
        	CacheUtils.putStringSilently(this, "update_version_info", responseContent);
        	
            JSONObject json = new JSONObject(responseContent);
            // 判断是否需要更新
            int update = json.optInt("update");
            // An update value of 0, or a missing key since optInt then returns 0, means there is
            // no update.
            if (update == 0) {
            	
	       		promptText.setText("当前已是最新版本");
            } else {  
                int mode = json.optInt("mode");
                final String url = json.optString("updateUrl");
                String versionName = json.optString("versionName");
                // Turns literal backslash-n pairs in the log into real line breaks.
                String updateLog = json.optString("updateLog").replace("\\n", "\n");
                String strTitle = "升级提示";
                String strContent = "发现新版本V" + versionName;
                promptText.setText(strContent);
                // Mode 1 prompts once per installed version: the key includes the local version
                // name, for example checkUpdate3.0, and once it is set, later checks return early.
                // The prompt text above has already been updated either way.
                if (mode == 1) {
                    if (PrefsUtils.getNickBoolean(MyApplication.getInstance(), "checkUpdate" + AppUtils.getVersionName(this))) {
                        return;
                    }
                    // 保存当前版本已经提示过用户是否更新
                    PrefsUtils.putNickBoolean(MyApplication.getInstance(), "checkUpdate" + AppUtils.getVersionName(this), true);
                } else if (mode == 3) {
                	
                    // Mode 3 prompts at most once per calendar day by comparing the stored date
                    // string with today's; when no date is stored the strings differ and the
                    // dialog is shown.
                    if (PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "updateDateStr").equals(DateUtils.getCurrentTime("yyyy年MM月dd日"))) {
                        return;
                    }
                    // 保存当前版本提示更新时间
                    PrefsUtils.putCircleString(MyApplication.getInstance(), "updateDateStr", DateUtils.getCurrentTime("yyyy年MM月dd日"));
                }
                // Mode 4 gets no cancel text and a dialog that cannot be cancelled; any mode other
                // than 1, 3 or 4 shows the dialog on every check.
                boolean allowCancel = mode != 4; // 强制升级不能取消对话框
                DialogUtils.showFollowDialogWithSubtitle(this, strTitle,
                		strContent, updateLog, "立即升级", allowCancel ? "取消" : "", allowCancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The download is handed to RecommendAppService with the update
								// URL and a fixed id and name.
								Intent intent = new Intent(SystemSettingActivity.this, RecommendAppService.class);
								intent.putExtra("url", url);
								intent.putExtra("id", 10001);
								intent.putExtra("name", "超级名师");
								startService(intent);

                                // In mode 4, CLOSE_RECVER is broadcast after the download service
                                // has been started.
                                if (mode == 4) {
                                    sendBroadcast(new Intent("CLOSE_RECVER"));
                                }
							}
						}, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean result;
    	
    	// The menu key opens the maintenance menu and consumes the event; all other keys get the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		
    		showOperationMenu();
    		
    		result = true;
    		
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }
    
    private void showOperationMenu() {
    	
    	String[] contents = new String[] {"清空补丁", "清空图片缓存", "重启APP"};
    	
    	DialogUtils.createOptionDialog(this, "选择操作：", contents, 
    			MyApplication.getInstance().getScreenWidth(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The option dialog stores the chosen index as a String tag and keeps the
						// dialog itself under tag_first.
						int which = Integer.parseInt((String) v.getTag());
						
						switch (which) {
						case 0:
							// Patches are cleared and the app restarted only when a patch manager
							// exists; otherwise the tap just closes the dialog.
							if (MyApplication.getInstance().patchManager != null) {
								MyApplication.getInstance().patchManager.removeAllPatch();
								AppRestarter.restartApp(SystemSettingActivity.this);
							}
							break;
						case 1:
							try {
								// If deleting the disk cache throws IOException, the restart is
								// skipped.
								AsyncImgLoadEngine.getDiskCache().delete();
								AppRestarter.restartApp(SystemSettingActivity.this);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							AppRestarter.restartApp(SystemSettingActivity.this);
							break;
						}
						
						// Runs after every option, including when the action above was skipped.
						Dialog dlg = (Dialog) v.getTag(R.id.tag_first);
						if (dlg != null) {
							dlg.dismiss();
						}
					}
				});
    }
}
