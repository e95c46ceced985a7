package com.galravo.enjoystudy.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravo.enjoystudy.vo.BaseResult;

import unnamed.LogUtil2;
import unnamed.UrlConfig;

/**
 * Base of the services that talk to the server. Requests go through RequestNetworkProxy like the
 * screens' do; the handler from getDefaultNetworkHandler hands each reply to handleResult.
 */
public abstract class BaseHttpRequestService extends Service {

	private static final String TAG = "BaseHttpRequestService";

	// API host, as BaseActivity.host
	public String host;

	private Handler networkHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			host = UrlConfig.getInstance(this).getApiHost();
		} catch (Exception e) {
		}
		initData();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void initData() {
	}

	// what the start intent's "flag" asks for
	protected void handleFlag(int flag) {
	}

	// a reply: message 0 carries the result; anything else is a failed request
	protected void handleResult(BaseResult baseResult, int flag, String url, String jsonResult, boolean fromCache) {
	}

	protected void onRequestFailed(int what) {
		LogUtil2.warn(TAG, getClass().getSimpleName() + " request failed, code " + what);
	}

	// built once, on the main thread
	public Handler getDefaultNetworkHandler() {
		if (networkHandler == null) {
			networkHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != 0) {
						onRequestFailed(msg.what);
						return;
					}
					BaseResult baseResult = null;
					if (msg.getData().containsKey("vo_value"))
						baseResult = (BaseResult) msg.getData().getSerializable("vo_value");
					handleResult(baseResult, msg.getData().getInt("requestUrl"), msg.getData().getString("json_url"),
							msg.getData().getString("json_result"), false);
				}
			};
		}
		return networkHandler;
	}
}
