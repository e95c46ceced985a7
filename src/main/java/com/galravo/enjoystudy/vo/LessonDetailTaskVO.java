/*
 * Parses one lesson homework task from JSON, keeping its id, type, description and update time and
 * turning its picture objects into a list of URL strings.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailTaskVO extends BaseVO {
	
	public long courseHomeWorkID;
	
	/**
	* 输入类型
	* 0代表文本 1代表语音 2代表图片
	 */
	public int type ;
	
	public String description;
	
	public long updatetime;
	
	public ArrayList<String> imgs;
	
	public static LessonDetailTaskVO buildFromJson(JSONObject object) {
		LessonDetailTaskVO vo = new LessonDetailTaskVO();
		vo.courseHomeWorkID = object.optLong("courseHomeWorkID");
		vo.type = object.optInt("type");
		vo.description = object.optString("description");	
		vo.updatetime = object.optLong("updatetime");
		vo.imgs = new ArrayList<String>();
		// Pictures arrive as objects under "picList", and only their "picUrl" value is kept, in
		// array order. imgs is created before this check, so it is empty rather than null when the
		// key is absent.
		JSONArray jsonArray = object.optJSONArray("picList");
		if(jsonArray != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				vo.imgs.add(jsonObject.optString("picUrl"));
			}
		}
		return vo;
	}

}
