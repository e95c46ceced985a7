/*
 * Base activity that obtains a device location from the shared application location client and
 * reports it through overridable callbacks. On creation it registers a listener and starts the
 * client, then polls every 400 ms until the client reports started, falling back to an explicit
 * request. The listener keeps fixes only while a request is active and completes once a city is
 * known, stopping the client and copying coordinates to the application object. A separate timeout
 * task calls onLocationTimeout if no complete fix arrived in time.
 */
package com.galravo.enjoystudy.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.lang.ref.WeakReference;

import unnamed.LogUtil2;
import unnamed.StringUtil;

public class BaseLocationActivity extends TransStatusBarBaseActivity {
	
	/**
	 * Used by requestLocation: 15 seconds gives a 15000 ms timeout.
	 */
	protected static int requestTimeoutSeconds = 15;
	/**
	 * Static, so the countdown is shared by every instance and is never reset; later activities
	 * start from whatever earlier ones left.
	 */
	private static int retryCount = 7;
	
	public double latitude ;
	public double longitude;
	public String address;
	public String city;
	public BDLocation location = null;
	/**
	 * Read in onCreate, so a subclass must change it before calling super.onCreate for it to take
	 * effect.
	 */
	public boolean autoLocate = true;
	
	private boolean destroyed = false;
	/**
	 * Starts true so fixes arriving from the start in onCreate are accepted without calling
	 * requestLocation first.
	 */
	private boolean locating = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 定位初始化
		
		if (autoLocate && MyApplication.getInstance().locationClient != null) {
			MyApplication.getInstance().locationClient.registerLocationListener(locationListener);
			MyApplication.getInstance().locationClient.start();
			
			ensureLocation();
		}
	}
	
	/**
	 * Either requests now or re-checks after 400 ms through the handler, which counts down
	 * retryCount.
	 */
	private void ensureLocation() {
		if (!MyApplication.getInstance().locationClient.isStarted()) {
			// 假如没有启动则重新请求定位
			requestLocation();
		} else {
			// 已启动则延时再检查
			locationHandler.sendEmptyMessageDelayed(0, 400);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		destroyed = true;
		try {
			MyApplication.getInstance().locationClient.stop();
			MyApplication.getInstance().locationClient.unRegisterLocationListener(locationListener);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// Dropping queued messages stops pending re-checks and the timeout from reaching this
		// activity after destruction.
		locationHandler.removeCallbacksAndMessages(null);
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	// 百度定位监听器
	protected BDLocationListener locationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation poiLocation) {
			
			LogUtil2.info("onReceiveLocation","addr111:"+ (poiLocation == null ? null : poiLocation.getAddrStr()));
			if (poiLocation == null || destroyed) {
				return;
			}
			try {
				if (locating) {
					latitude = poiLocation.getLatitude();
					longitude = poiLocation.getLongitude();
					address = poiLocation.getAddrStr();
					city = poiLocation.getCity();
					// A fix lacking city or city code is stored but does not finish the request,
					// so later fixes keep overwriting it.
					if (StringUtil.isEmpty(poiLocation.getCityCode()) || StringUtil.isEmpty(poiLocation.getCity())) {
						// 没有城市信息时继续定位
						locating=true;
					} else {
						locating = false;
						MyApplication.getInstance().locationClient.stop();// 停止定位
						mApp.latitude = latitude;
						mApp.longitude = longitude;
						setLocation(poiLocation);
						onLocationReady();
					}
				}
			} catch (NullPointerException e) {
			}
			LogUtil2.info("onReceiveLocation",poiLocation.getAddrStr());
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
			LogUtil2.info("onReceivePoi",arg0.toString());
		}
	};
	
	/**
	 * Handlers hold the activity weakly so a pending message does not keep a destroyed activity in
	 * memory.
	 */
	private Handler locationHandler = new LocationCheckHandler(this);
	
	static class LocationCheckHandler extends Handler {

		private WeakReference activityRef = null;
		
		public LocationCheckHandler(BaseLocationActivity  ba){
			activityRef = new WeakReference(ba);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseLocationActivity ba = (BaseLocationActivity) activityRef.get();
			
			switch (msg.what) {
			case 0:
				// With retryCount at 7, up to seven re-checks run at 400 ms intervals (about 2.8
				// s); once it reaches 0 the handler calls requestLocation, which posts no further
				// check.
				if (retryCount > 0) {
					if(ba!=null)
					ba.ensureLocation();
				} else {
					if(ba!=null)
					ba.requestLocation();
				}
				retryCount--;
				break;
			}
		}
	}

	// 请求定位
	public void requestLocation() {
		LogUtil2.info("requestLocation","requestLocation---");
		if (MyApplication.getInstance().locationClient != null) {
			locating = true;
			if (!MyApplication.getInstance().locationClient.isStarted()) {
				MyApplication.getInstance().locationClient.start();
			}
			// Each call posts another timeout without removing earlier ones, so each one posted
			// still runs unless onDestroy clears them.
			timeoutHandler.postDelayed(timeoutTask, requestTimeoutSeconds * 1000);
			MyApplication.getInstance().locationClient.requestLocation();
			// Clearing location lets the timeout task detect that no complete fix arrived since
			// this request.
			clearLocation();
		} else {
			LogUtil2.error("LocSDK3", "locClient is null");
		}
	}

	protected void setLocation(BDLocation poiLocation) {
		this.location = poiLocation;
	}

	protected void clearLocation() {
		this.location = null;
	}

	static class IdleHandler extends Handler {
		private IdleHandler() {
		}
	}

	private Handler timeoutHandler = new IdleHandler();
	private LocationTimeoutTask timeoutTask = new LocationTimeoutTask(BaseLocationActivity.this);

	static class LocationTimeoutTask implements Runnable {
		private WeakReference activityRef = null;
		public LocationTimeoutTask(BaseLocationActivity ba){
			activityRef = new WeakReference(ba);
		}
		
		@Override
		public void run() {
			 BaseLocationActivity ba = (BaseLocationActivity) activityRef.get();
			// Fires only while location is still null, i.e. no fix with a city was accepted since
			// the last request.
			if (ba != null && ba.location == null) {
				ba.onLocationTimeout();
			}
		}
	}

	/**
	 * 定位完成的回调
	 * 
	 */
	protected void onLocationReady() {
	}

	/**
	 * 超时没有获得定位的回调
	 */
	protected void onLocationTimeout() {
	}

}
