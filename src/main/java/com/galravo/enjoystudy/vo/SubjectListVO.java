/*
 * Holds one subject list entry. buildFromJson reads it from JSON and dumpToJson writes it back
 * with the same four keys, so a dumped object parses back to the same field values.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListVO extends BaseVO {
	public String picUrl;
	public int orderNo;
	public int value;
	public String bigPicUrl;
	public static SubjectListVO buildFromJson(JSONObject data){
		SubjectListVO vo = new SubjectListVO();
		vo.picUrl = data.optString("picUrl");
		vo.orderNo = data.optInt("orderNo");
		// The subject id is stored in value, and dumpToJson writes it back under "subjectID".
		vo.value = data.optInt("subjectID");
		vo.bigPicUrl = data.optString("bigPicUrl");
		return vo;
	}
	
	public JSONObject dumpToJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("picUrl", picUrl);
			json.put("orderNo", orderNo);
			json.put("subjectID", value);
			json.put("bigPicUrl", bigPicUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
