/*
 * Pairs a refund reason ID with its text from one JSON object; missing keys give 0 and an empty
 * string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class RefundVO extends BaseVO {

    public int		reasonID;
    public String	reasonText;
    
    public static RefundVO buildFromJson(JSONObject obj) {
    	RefundVO vo = new RefundVO();
    	vo.reasonID = obj.optInt("reasonID");
    	vo.reasonText = obj.optString("reasonText");
    	
    	return vo;
    }
}
