/*
 * Holds an action reference (a numeric id, a type string and a sub-type int) read from JSON, and
 * missing keys fall back to 0 or empty.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ActionDataVO extends BaseVO {
	public long dataId;
	public int subType;//子类型
	public String type;//类型

	public static ActionDataVO buildBeanFromJson(JSONObject jsonObject) {
		ActionDataVO actionDataVO = new ActionDataVO();
		try {
			actionDataVO.dataId = jsonObject.optLong("dataId");
			actionDataVO.subType = jsonObject.optInt("subType");
			actionDataVO.type = jsonObject.optString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionDataVO;
	}
}
