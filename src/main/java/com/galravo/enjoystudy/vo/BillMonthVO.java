/*
 * A month option for bill filtering that pairs a value with its display text. Both are read as
 * strings, and missing keys give empty strings.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class BillMonthVO extends BaseVO {

	/**
	 * 月份
	 */
	public String monthValue;

	/**
	 * 月份描述
	 */
	public String monthText;

	public static BillMonthVO buildFromJson(JSONObject jsonObject) {
		BillMonthVO vo = new BillMonthVO();
		vo.monthValue = jsonObject.optString("monthValue");
		vo.monthText = jsonObject.optString("monthText");
		return vo;
	}

}
