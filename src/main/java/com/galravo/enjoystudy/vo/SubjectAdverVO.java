/*
 * Moves an advertisement entry between JSON and fields in both directions. buildFromJson reads
 * type, value, picUrl and nativeUrl, and dumpToJson writes the same four keys back. Null input to
 * buildFromJson gives type 0 and null strings, while missing keys give 0 and empty strings.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAdverVO extends BaseVO {

	public static SubjectAdverVO buildFromJson(JSONObject json) {
		SubjectAdverVO vo = new SubjectAdverVO();
		if (json != null) {
			vo.type = json.optInt("type");
			vo.value = json.optString("value", "");
			vo.picUrl = json.optString("picUrl", "");
			vo.nativeUrl = json.optString("nativeUrl", "");
		}

		return vo;
	}

	/**
	 * An object from buildFromJson dumps all four keys, because missing strings were stored as "".
	 * A string field that is null would instead drop its key.
	 */
	public JSONObject dumpToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("value", value);
			json.put("picUrl", picUrl);
			json.put("nativeUrl", nativeUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	public int type;
	public String value;
	public String picUrl;
	public String nativeUrl;
}
