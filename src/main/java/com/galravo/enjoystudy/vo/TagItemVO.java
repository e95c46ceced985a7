/*
 * Turns a JSON object into a tag's id, name and usage count; a null data object is caught, and an
 * object holding 0, null and 0 is returned.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 标签item
 */

public class TagItemVO extends BaseVO {
	/**
	 *  标签id
	 */
	public int tagID;
	
	/**
	 *  标签名称
	 */
	public String tagName;
	
	/**
	 *  标签被使用的数量
	 */
	public int tagCount;
	
	/**
	 * @method: buildBeanFromJson 
	 * @return TagItemVO
	 */
	public static TagItemVO buildBeanFromJson(JSONObject data){
		
		TagItemVO tagItemVO = new TagItemVO();
		try {
			tagItemVO.tagID    =  data.optInt("tagID");
			tagItemVO.tagName  =  data.optString("tagName");
			tagItemVO.tagCount =  data.optInt("tagCount");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagItemVO;
	}
	
}
