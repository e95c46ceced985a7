// Stand-in for the Baidu location SDK's BDLocation: one fix as the stand-in LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
		this.addrStr = addrStr;
	}

	/**
	 * The fix this machine stands at, read from system properties so tests and the start command can
	 * move it: stub.location.latitude, .longitude, .city, .citycode, .address.
	 */
	static BDLocation fromSettings() {
		return new BDLocation(
				Double.parseDouble(System.getProperty("stub.location.latitude", "39.9151")),
				Double.parseDouble(System.getProperty("stub.location.longitude", "116.4039")),
				System.getProperty("stub.location.city", "北京市"),
				System.getProperty("stub.location.citycode", "131"),
				System.getProperty("stub.location.address", "北京市东城区东华门街道"));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " " + city + " " + addrStr + "]";
	}
}
