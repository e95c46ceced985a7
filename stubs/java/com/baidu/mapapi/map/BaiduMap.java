// Stand-in for the Baidu map SDK's BaiduMap: no tiles are drawn; it keeps what the app sets (type,
// centre, zoom, overlays, my-location style) so screens that show, pick or send a place run.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapStatus initial) {
		mapStatus = initial;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** No animation here: the map moves at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		myLocationConfiguration = config;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Not in the SDK's API: lets a test see the overlays the app added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}
}
