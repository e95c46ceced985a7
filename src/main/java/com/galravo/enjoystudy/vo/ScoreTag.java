/*
 * Builds a review tag from JSON, with an ID, a name and a type code whose values are listed on the
 * field.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ScoreTag extends BaseVO{
	
    public int tagID;	
    public String tagName;	
    public int type;//1正面评论, 2一般评论, 3差评

	
	public static ScoreTag buildFromJson( JSONObject groupObj ) {
        ScoreTag groupItemVO = new ScoreTag();
        // A null groupObj yields a tag with tagID 0, tagName null and type 0 instead of an
        // exception.
        if( groupObj!= null ){
            groupItemVO.tagID = groupObj.optInt("tagID");
            groupItemVO.tagName = groupObj.optString("tagName");
            groupItemVO.type = groupObj.optInt("type");
        }
        return groupItemVO;
    }
	
}
