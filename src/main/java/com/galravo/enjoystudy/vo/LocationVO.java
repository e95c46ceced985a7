/*
 * Plain holder for a latitude and longitude pair, stored as doubles.
 */
package com.galravo.enjoystudy.vo;

/**
 * 位置信息
 */
public class LocationVO extends BaseVO {

	private static final long serialVersionUID = -7421166788536708095L;

	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 经度
	 */
	public double longitude;
}
