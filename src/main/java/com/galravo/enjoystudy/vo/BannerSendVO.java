/*
 * Holds whether a banner may be sent, a hint to display, and its price.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class BannerSendVO extends BaseVO {

	/**
	 * 是否允许发送
	 */
	public int sendAllow;

	/**
	 * 提示信息
	 */
	public String hintText;

	/**
	 * 价格
	 */
	public double price;

	public static BannerSendVO BuildBeanFromJson(JSONObject jsonObject) {
		BannerSendVO bannerSendVO = new BannerSendVO();
		try {
			bannerSendVO.sendAllow = jsonObject.optInt("sendAllow");
			bannerSendVO.hintText = jsonObject.optString("hintText");
			// price becomes NaN if the key is missing; sendAllow falls back to 0.
			bannerSendVO.price = jsonObject.optDouble("price");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerSendVO;
	}
}
