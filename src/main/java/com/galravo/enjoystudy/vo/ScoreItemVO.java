/*
 * Reads a score item's ID, name, score and score text from JSON. Any exception, such as from a
 * null groupObj, is caught and the object is returned with default fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ScoreItemVO extends BaseVO{
	
	private static final long serialVersionUID = 9114422759476660486L;
	public int itemId;
	public String itemName;
	public double score;
	public String scoreDesc;

	public static ScoreItemVO bulidFromJson(JSONObject groupObj) {
        ScoreItemVO groupItemVO = new ScoreItemVO();
        try {
            groupItemVO.itemId = groupObj.optInt("itemId");
            groupItemVO.itemName = groupObj.optString("itemName");
            // score is NaN when the key is missing.
            groupItemVO.score = groupObj.optDouble("score");
            groupItemVO.scoreDesc = groupObj.optString("scoreDesc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupItemVO;
    }
	
}
