/*
 * A service-type filter option whose defaults stand for "all types": an empty code and the
 * all-types label.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class BillServiceTypeVO extends BaseVO {

	private static final long serialVersionUID = -7717831945055883799L;

	/**
	 * 服务类型
	 */
	public String serviceType = "";

	/**
	 * 服务类型描述
	 */
	public String serviceTypeName = "全部类型";

	/**
	 * Both fields are overwritten here, and a missing key gives an empty string. The defaults
	 * survive only on instances made directly with new.
	 */
	public static BillServiceTypeVO buildFromjson(JSONObject jsonObject) {
		BillServiceTypeVO vo = new BillServiceTypeVO();
		vo.serviceType = jsonObject.optString("serviceType");
		vo.serviceTypeName = jsonObject.optString("serviceTypeName");
		return vo;
	}
}
