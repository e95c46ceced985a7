// Stand-in for the Baidu map SDK's GeoCoder: a reverse lookup answers, on the main thread, with the
// address of the stand-in location setting (system property stub.location.address).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				// Coordinates are not looked up, so every reverse lookup gets this one address,
				// where the SDK resolves the given position through its online search service.
				String address = System.getProperty("stub.location.address", "北京市东城区东华门街道");
				ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, option.location);
				if (TextUtils.isEmpty(address)) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
