/*
 * Reads a tag's id, count and name from JSON, printing any exception; a TagVO is always returned,
 * filled with defaults if reading failed.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 *@desc:标签实体
 */
public class TagVO extends BaseVO {

	
	private static final long serialVersionUID = 9114422759476660486L;
	public int    tagID;
	public String tagName;
	public int    tagCount;
	
	/**
	 * 
	 * @param json  
	 * @return TagVO
	 */
	public static TagVO bulidFromJson(JSONObject json){
		
		TagVO groupItemVO = new TagVO();
		try {
			groupItemVO.tagID = json.optInt("tagID");
			groupItemVO.tagCount = json.optInt("tagCount");
			groupItemVO.tagName = json.optString("tagName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupItemVO;
	}
	
}
