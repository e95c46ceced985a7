/*
 * A bill status filter option; its defaults, an empty code with the all-status label, stand for no
 * status filter.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class BillStatusVO extends BaseVO {
	private static final long serialVersionUID = 4870837671528778229L;

	/**
	 * 状态描述
	 */
	public String statusName = "全部状态";

	/**
	 * 状态编码
	 */
	public String status = "";

	/**
	 * This replaces both defaults, and a missing key becomes an empty string rather than the
	 * all-status label.
	 */
	public static BillStatusVO buildFromjson(JSONObject jsonObject) {
		BillStatusVO vo = new BillStatusVO();
		vo.statusName = jsonObject.optString("statusName");
		vo.status = jsonObject.optString("status");
		return vo;
	}
}
