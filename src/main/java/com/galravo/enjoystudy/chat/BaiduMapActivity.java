/*
 * Map screen that works in one of two modes. If the launching intent carries no latitude (0.0), it
 * shows a "发送" button and starts a LocationClient. The client's listener stores each new fix in
 * the static lastLocation and redraws a marker. sendLocation then returns that fix as the activity
 * result. If a latitude is given, the screen instead centers on the passed coordinates with a
 * marker. The lifecycle methods forward to the MapView and stop or start the client, and a
 * registered receiver shows toasts for SDK permission and network errors.
 */
package com.galravo.enjoystudy.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravo.enjoystudy.R;

import java.util.HashMap;

import unnamed.StaticLogUtils;

public class BaiduMapActivity extends com.galravo.enjoystudy.base.BaseActivity {

	MapView mapView = null;
	/**
	 * Static, so it is shared by every instance. It is cleared in onPause, so a fix from before a
	 * pause is never sent: sendLocation reports failure until the listener delivers a new fix.
	 */
	static BDLocation lastLocation = null;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity;
	 * BaiduSDKReceiver uses it as the toast context.
	 */
	public static BaiduMapActivity instance = null;
	LocationClient locationClient;
	ProgressDialog progressDialog;
	private BaiduMap baiduMap;
	private MyLocationConfiguration.LocationMode locationMode;
	private BaiduSDKReceiver sdkReceiver;
	FrameLayout frameLayout = null;
	public LocationReceiver locationReceiver = new LocationReceiver();
	public NotifyReceiver notifyReceiver = null;
	EditText inputText = null;
	int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_baidumap);

		setNaviHeadTitle("位置信息");
		mapView = (MapView) findViewById(R.id.bmapView);
		Intent intent = getIntent();
		// 0.0 is the "no coordinate given" marker, so a real latitude of exactly 0 also opens the
		// location-picking mode.
		double latitude = intent.getDoubleExtra("latitude", 0.0);

		locationMode = MyLocationConfiguration.LocationMode.NORMAL;

		baiduMap = mapView.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);

		baiduMap.setMapStatus(msu);

		enableLongClick();
		// 没有传入坐标时定位当前位置并可发送，否则显示传入的位置
		if (latitude == 0.0) {
			setNaviRightButton("发送");
			// The true argument enables the direction indicator, and null keeps the SDK's default
			// my-location icon.
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					locationMode, true, null));
			// startLocating only builds and configures the client; the client actually starts in
			// onResume, which runs after onCreate.
			startLocating();
		} else {
			double longtitude = intent.getDoubleExtra("longitude", 0.0);
			String address = intent.getStringExtra("address");
			LatLng p = new LatLng(latitude, longtitude);
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
			addLocationMarker(latitude, longtitude, address);
		}
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		sdkReceiver = new BaiduSDKReceiver();
		// Unregistered in onDestroy, so the receiver lives for the whole activity lifetime.
		registerReceiver(sdkReceiver, iFilter);
	}

    @Override
    public void onRightNaviBtnClick(View v) {
        sendLocation(v);
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        super.onLeftNaviBtnClick(v);

        StaticLogUtils.logEvent(this, "location", "back_click", "type", ChatActivity.isGroupChat ? "1" : "0");
    }

    /**
     * Converts the COMMON-type coordinate to the map's coordinate system before placing the
     * marker. It then animates to zoom 17, closer than the initial zoom 15.
     */
    private void addLocationMarker(double latitude, double longtitude,
			String address) {
		LatLng llA = new LatLng(latitude, longtitude);

		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(llA);
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng convertLatLng = converter.convert();

		OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
				.zIndex(4).draggable(true);
		baiduMap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng,
				17.0f);
		baiduMap.animateMapStatus(u);
	}

	private void startLocating() {
		String str = getResources().getString(R.string.Making_sure_your_location);
		progressDialog = new ProgressDialog(this);
		// Touching outside does not cancel the dialog; the back key does, and the cancel listener
		// then finishes the activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(str);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("map", "cancel retrieve location");
				BaiduMapActivity.this.finish();
			}
		});
		progressDialog.show();
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// Open GPS
		// Fixes come in gcj02 every 30000 ms (30 s). AddrType "all" asks for the address string
		// that sendLocation reads with getAddrStr.
		option.setCoorType("gcj02");
		option.setScanSpan(30000);
		option.setAddrType("all");
		locationClient.setLocOption(option);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		if (locationClient != null)
			locationClient.stop();
		super.onPause();
		// Clearing the shared fix here means a stale position from before the pause can't be sent.
		lastLocation = null;
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		// The client exists only in picking mode, so display mode never starts location updates.
		if (locationClient != null)
			locationClient.start();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		// Dismissing the dialog here keeps it from outliving the activity window if the screen
		// closes before the first fix.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		mapView.onDestroy();
		unregisterReceiver(sdkReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void enableLongClick() {
		mapView.setLongClickable(true);
	}

	public void back(View v) {
		finish();
	}

	public void sendLocation(View view) {
		if (lastLocation == null) {
			showToast("定位失败");
		} else {
			// Reuses the launching intent as the result. It adds the same latitude, longitude and
			// address keys that onCreate reads, so a returned result can be reopened in display
			// mode.
			Intent intent = getIntent();
			intent.putExtra("latitude", lastLocation.getLatitude());
			intent.putExtra("longitude", lastLocation.getLongitude());
			intent.putExtra("address", lastLocation.getAddrStr());
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);

			HashMap<String,String> temp = new HashMap<>();
			// The "lnt" key holds the latitude and "lng" the longitude.
			temp.put("lnt",""+ lastLocation.getLatitude());
			temp.put("lng", "" + lastLocation.getLongitude());
            temp.put("type", ChatActivity.isGroupChat ? "1" : "0");

            StaticLogUtils.logEvent(this, "location", "send_click", temp);
		}
	}

	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The first non-null fix dismisses the spinner. Later fixes redraw only when the
			// coordinates change.
			if (location != null) {
				Log.d("map", "On location change received:" + location);
				Log.d("map", "addr:" + location.getAddrStr());
				if (progressDialog != null)
					progressDialog.dismiss();
				// Uses exact double equality. For example, 31.2304 versus 31.23041 counts as a
				// move and clears and redraws every overlay.
				if (lastLocation != null
						&& lastLocation.getLatitude() == location.getLatitude()
						&& lastLocation.getLongitude() == location
								.getLongitude()) {
					Log.d("map", "same location, skip refresh");
				} else {
					lastLocation = location;
					// clear() removes all overlays, so only one position marker is on the map at a
					// time.
					baiduMap.clear();

					LatLng llA = new LatLng(lastLocation.getLatitude(),
							lastLocation.getLongitude());
					CoordinateConverter converter = new CoordinateConverter();
					converter.coord(llA);
					converter.from(CoordinateConverter.CoordType.COMMON);
					LatLng convertLatLng = converter.convert();

					OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
							.zIndex(4).draggable(true);
					baiduMap.addOverlay(ooA);

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
							convertLatLng, 17.0f);
					baiduMap.animateMapStatus(u);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions in the IntentFilter arrive here; any other action shows no
			// toast.
			String action = intent.getAction();
			String networkErrorText = getResources().getString(R.string.Network_error);
			if (action.equals("permission check error")) {
				getResources().getString(R.string.please_check);
				Toast.makeText(instance, "地图加载失败",
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("network error")) {
				Toast.makeText(instance, networkErrorText,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class NotifyReceiver extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}
}
