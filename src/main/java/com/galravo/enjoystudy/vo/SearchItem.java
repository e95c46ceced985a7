/*
 * Builds a search tag from JSON. Null input leaves type 0 and name null, while missing keys give 0
 * and an empty name.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 搜索标签
 */
public class SearchItem extends BaseVO {
	public int type;
	/**
	 * 名称
	 */
	public String name;

	public static SearchItem buildFromJson(JSONObject json) {
		SearchItem tag = new SearchItem();
		if (json != null) {
			tag.type = json.optInt("type");
			tag.name = json.optString("name");
		}

		return tag;

	}

}
