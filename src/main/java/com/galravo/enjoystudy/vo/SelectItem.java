/*
 * Builds a selectable item from JSON. Null input leaves type 0 and name null, while missing keys
 * give 0 and an empty name.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SelectItem extends BaseVO{
	public int type;
	/**
	 * 名称
	 */
	public String name;

	public static SelectItem buildFromJson(JSONObject json) {
		SelectItem selectItem = new SelectItem();
		if (json != null) {
			selectItem.type = json.optInt("type");
			selectItem.name = json.optString("name");
		}

		return selectItem;

	}
	
}
