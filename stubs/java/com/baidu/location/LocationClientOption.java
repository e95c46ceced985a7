// Stand-in for the Baidu location SDK's client options; the stand-in client reads only the scan span.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;
	boolean cacheDisabled;
	int poiNumber;
	boolean poiExtraInfo;
	int priority;
	String serviceName;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}

	public void setPoiNumber(int n) {
		poiNumber = n;
	}

	public void setPoiExtraInfo(boolean extra) {
		poiExtraInfo = extra;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setServiceName(String name) {
		serviceName = name;
	}
}
