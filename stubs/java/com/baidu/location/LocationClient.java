// Stand-in for the Baidu location SDK's LocationClient: a device service that reports the fix set in
// system properties (see BDLocation.fromSettings) to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** A fix takes this long to arrive, as a real one takes a moment after start or a request. */
	static final long FIX_DELAY_MS = 1000;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fixTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = BDLocation.fromSettings();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// A scan span of a second or more repeats the fix while the client runs, as the SDK does.
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.postDelayed(fixTask, FIX_DELAY_MS);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fixTask);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0: request sent; 1: the client is not started (the SDK's codes). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(fixTask);
		handler.postDelayed(fixTask, FIX_DELAY_MS);
		return 0;
	}
}
