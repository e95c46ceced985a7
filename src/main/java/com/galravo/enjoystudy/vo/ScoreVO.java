/*
 * Reads an item ID and name from JSON; missing keys give 0 and an empty string, and a null json
 * throws NullPointerException.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ScoreVO extends BaseVO {
	
	private static final long serialVersionUID = -6577615227390744063L;
	
    public int itemID; 	
    public String itemName;
    
	public static ScoreVO buildFromJson(JSONObject json) {
    	ScoreVO vo = new ScoreVO();
    	vo.itemID = json.optInt("itemID");
    	vo.itemName = json.optString("itemName");
    	return vo;
    }
}
