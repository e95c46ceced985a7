/*
 * Copies a title, description and link URL from a non-null JSON object. Each missing key becomes
 * an empty string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SpecialInfoVO extends BaseVO {
	public String specialTitle;

	public String description;
	public String linkUrl;

	public static SpecialInfoVO buildFromJson(JSONObject json) {
		SpecialInfoVO vo = new SpecialInfoVO();
		vo.specialTitle = json.optString("specialTitle");
		vo.description = json.optString("description");
		vo.linkUrl = json.optString("linkUrl");
		
		return vo;
	}

}
