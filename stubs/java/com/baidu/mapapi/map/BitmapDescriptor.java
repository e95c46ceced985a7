// Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable a marker is drawn with.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resId;
	boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public void recycle() {
		recycled = true;
	}
}
