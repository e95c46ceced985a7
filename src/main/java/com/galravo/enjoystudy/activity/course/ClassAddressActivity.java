/*
 * Shows a course's teaching address on a map with a single marker. When the intent carries
 * non-zero latitude and longitude, the given address text is shown and a reverse geocode of that
 * point places the marker. Otherwise the activity waits for onLocationReady from its base location
 * class and uses the device's position and address, labelled as auto-located. The MapView follows
 * the activity's pause, resume and destroy calls, and the geocoder is created, and therefore
 * destroyed, only in the intent-coordinates case.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;

import unnamed.LogUtil2;

public class ClassAddressActivity extends BaseLocationActivity implements OnGetGeoCoderResultListener {
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView addressView;
	
	private double latitude2,longitude2;
	private String address2;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	
	GeoCoder geoCoder = null;
	private int zoomLevel = 10;

	private int maxRetry = 3;
	private boolean isLocating = false;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_class_address);
		// Must run after setContentView because it looks up the address label and the map view.
		this.ensureLocation();
	}
	
	@Override
	public boolean isTranslucentEnabled() {
		return false;
	}
	
	public void ensureLocation() {
		latitude2 = getIntent().getDoubleExtra("latitude" , 0);
		longitude2 = getIntent().getDoubleExtra("longitude", 0);
		address2 = getIntent().getStringExtra("address");
		setNaviHeadTitle("授课地址");
		addressView = (TextView) findViewById(R.id.tv_class_address);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// Zoom is set once here; showMarker later recentres the map without changing it.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		baiduMap.setMapStatus(msu);
		
		// A coordinate of exactly 0 on either axis is treated as absent; a missing extra defaults
		// to 0, which leaves the position to onLocationReady.
		if (latitude2 != 0 && longitude2 != 0) {
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(this);
			LatLng ptCenter = new LatLng(latitude2, longitude2);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			if(!TextUtils.isEmpty(address2)) {
				addressView.setText(""+address2);
			}
		}
		
	}
	
	@Override
	protected void onLocationReady() {
		// Acts only when the intent gave no usable coordinates, so a course address passed in is
		// not replaced by the device's location.
		if (latitude2 == 0 || longitude2 == 0) {
			hideProgressBar();
			this.address2 = address;
			this.latitude2 = this.latitude;
			this.longitude2 = this.longitude;
			if(addressView != null){
				addressView.setText(address2+"（自动定位）");
			}
			
			this.isLocating = false;
			LogUtil2.debug("wjw", "latitude="+latitude2+"------longitude="+longitude2);
			LatLng point = new LatLng(latitude2, longitude2);
			showMarker(point);
		}
	}
	
	public void showMarker(LatLng point) {
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newLatLng(point);
		if (baiduMap != null) {
			// Clears earlier overlays so that one marker remains, then centres the map on the
			// point.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(point).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		if (geoCoder != null)
			geoCoder.destroy();
		super.onDestroy();
		markerIcon.recycle();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure a toast is shown and no marker is placed. On success the stored fields take
		// the geocoder's location and address, but the label keeps the intent's text.
		hideProgressBar();
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ClassAddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		LatLng latLng = result.getLocation();
		if (latLng != null) {
			this.latitude2 = latLng.latitude;
			this.longitude2 = latLng.longitude;
			this.address2 = result.getAddress();
		}
		showMarker(latLng);
	}

}
