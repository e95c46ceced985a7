/*
 * Background service that asks the server whether a newer app version exists and may show an
 * upgrade dialog over other windows. onStartCommand reads the "flag" extra, and flag 0 posts
 * device parameters to the update-check endpoint. handleResult passes the response's "data" object
 * to handleUpdateInfo. That method caches the data, then uses the "update" and "mode" fields to
 * decide whether to prompt. Paths that decline to prompt call stopSelf, both dialog buttons stop
 * the service after dismissing, and onDestroy dismisses a dialog still showing.
 */
package com.galravo.enjoystudy.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseHttpRequestService;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AppUtils;
import unnamed.CacheUtils;
import unnamed.DateUtils;
import unnamed.DeviceParams;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;

public class HttpRequestService extends BaseHttpRequestService {

	public static boolean isRunning = false;

	public DeviceParams requestParams = new DeviceParams(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        MyApplication.getInstance().updateCheckPending = false;

		// A null intent carries no flag, so the service stops without making a request.
		if (intent == null) {
			Log.e("error", "HttpRequestService onStartCommand():intent is null");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// A missing "flag" extra defaults to 0, which is the update check.
		int flag = intent.getIntExtra("flag", 0);
		handleFlag(flag);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void handleFlag(int flag) {
		switch (flag) {
		case 0:
			requestUpdateCheck();
			break;
		default:
			break;
		}

	}

    public void requestUpdateCheck(){

        // Flag 0 ties this request to the matching case in handleResult. productID is a fixed
        // value, and no auth id is attached.
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        BaseResult result = new BaseResult();
        Bundle bundle = requestParams.toBundle();
        bundle.putString("productID","102");
        String url = host + "/v3/common/update/check";
        Handler handler = getDefaultNetworkHandler();
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 0,
                bundle, result, handler);
    }

    /**
	 * 封装的网络请求结果的回调
	 * 
	 */
	@Override
	protected void handleResult(BaseResult baseResult, int flag, String url,
			String jsonResult, boolean fromCache) {
		try {
			JSONObject jsonBase = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				// 检测是否有最新版
				if (jsonBase.optInt("status") == 200) {
					// getJSONObject throws when "data" is absent or not an object, which lands in
					// the catch below and stops the service.
					handleUpdateInfo(jsonBase.getJSONObject("data").toString());
				} else { //请求失败或者无最新版

					stopSelf();

				}
				break;
            default:
                break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
            stopSelf();
		}

	}

    private AlertDialog updateDialog;
    protected void handleUpdateInfo(String data) {
        try {
            // The raw data is cached before any decision, so it is stored even when no prompt
            // follows.
            CacheUtils.putStringSilently(this, "update_version_info", data);
            final JSONObject jsonData = new JSONObject(data);
            if (jsonData.optInt("update") == 0) { // 0:不提示升级
                stopSelf();
            }else {
                // Mode 1 prompts once per app version, mode 3 once per calendar day, and mode 4
                // turns the cancel button into exit. When a dialog is already showing, the data is
                // cached but no second dialog is built.
                final int mode = jsonData.optInt("mode");
                // 1:每个版本只提示一次 3:每天首次进入提示升级 4:取消即退出
                if (updateDialog == null || updateDialog != null && !updateDialog.isShowing()) {
                    // 对话框的信息
                    final String url = jsonData.optString("updateUrl");
                    jsonData.optString("versionName");
                    final String updateLog = jsonData.optString("updateLog");
                    // The confirm label never changes; only the cancel label depends on the mode.
                    String msgBtnCancelString, msgBtnSureString = "更新";
                    if (mode == 4){
                        msgBtnCancelString = "退出";
                    }else {
                        msgBtnCancelString = "取消";
                    }
                    // The once-only marker is written before the dialog is shown, so dismissing
                    // still counts as having prompted. The key ends with the current version name,
                    // so a new version prompts again.
                    if (mode == 1) {
                        //并且不重复检查
                        boolean isChecked = PrefsUtils.getNickBoolean(MyApplication.getInstance(), "checkUpdate" + AppUtils.getVersionName(this));
                        if (isChecked) {
                            stopSelf();
                            return;
                        } else {
                            //不再提醒
                            PrefsUtils.putNickBoolean(MyApplication.getInstance(), "checkUpdate" + AppUtils.getVersionName(this),true);
                        }
                    } else if (mode == 3) { // 每天首次进入提示升级
                        //获取本地更新时间
                        String updateDateStr = PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "updateDateStr");
                        // Compares the stored date with today's date in the same pattern. On a
                        // match the prompt is skipped; otherwise today's date is stored before the
                        // dialog is shown.
                        if (updateDateStr.equals(DateUtils.getCurrentTime("yyyy年MM月dd日"))) {
                            stopSelf();
                            return;
                        } else {
                            //不再提醒
                            PrefsUtils.putCircleString(MyApplication.getInstance(), "updateDateStr", DateUtils.getCurrentTime("yyyy年MM月dd日"));
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = View.inflate(this,R.layout.dialog_update,null);
                    TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView tv_enter = (TextView) view.findViewById(R.id.tv_enter);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                    tv_cancel.setText(msgBtnCancelString);
                    tv_enter.setText(msgBtnSureString);

                    // The update log may contain backslash-n as two literal characters, and these
                    // become real line breaks.
                    tv_content.setText(updateLog.replace("\\n", "\n"));

                    // With cancel disabled, only the two buttons close the dialog, and both of
                    // them stop the service.
                    builder.setCancelable(false);

                    tv_enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // updateDialog is assigned below before show(), so it is set by the
                            // time a button can be tapped.
                            updateDialog.dismiss();
                            // Hands the download URL to RecommendAppService together with a fixed
                            // id and display name.
                            Intent intent = new Intent(HttpRequestService.this, RecommendAppService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("id", 10001);
                            intent.putExtra("name", "超级名师");
                            startService(intent);

                            // In mode 4 the "CLOSE_RECVER" broadcast is sent whichever button is
                            // pressed.
                            if (mode == 4) {
                                // 发送关闭广播
                                Intent broadIntent = new Intent("CLOSE_RECVER");
                                sendBroadcast(broadIntent);
                            }
                            stopSelf();
                            return;
                        }

                    });

                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                            if (mode == 4) {
                                // 发送关闭广播
                                Intent broadIntent = new Intent("CLOSE_RECVER");
                                sendBroadcast(broadIntent);
                            }
                            stopSelf();
                        }
                    });

                    updateDialog = builder.create();
                    updateDialog.setView(view, 0, 0, 0, 0);
                    updateDialog.setInverseBackgroundForced(false);
                    // A service has no activity window to attach to, so the dialog is given a
                    // system window type before it is shown.
                    updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
                    AppUtils.setupSystemWindow(updateDialog.getWindow());
                    updateDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the service that owns it.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		super.onDestroy();
	}
}
