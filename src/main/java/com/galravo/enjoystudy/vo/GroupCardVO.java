/*
 * Parses a group message card from JSON, keeping the whole raw JSON text as well as its individual
 * fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class GroupCardVO extends BaseVO{
    public String content;
    public boolean hasButton;
    public boolean hasPicture;
    public String pictureUrl;
    public String title;
    public int type;
    public ActionDataVO actionData;
    public static GroupCardVO buildBeanFromJson(JSONObject json){
        GroupCardVO groupCardVO=new GroupCardVO();
        try {
        	// content holds the entire card JSON as text, not a single "content" value.
        	groupCardVO.content = json.toString();
            groupCardVO.hasButton=json.optBoolean("hasButton");
            groupCardVO.hasPicture=json.optBoolean("hasPicture");
            groupCardVO.pictureUrl=json.optString("pictureUrl");
            groupCardVO.title=json.optString("title");
            groupCardVO.type=json.optInt("type");
            JSONObject jsonObject=json.optJSONObject("actionData");
            // actionData stays null when the JSON has no "actionData" object.
            if(jsonObject != null)
            	groupCardVO.actionData=ActionDataVO.buildBeanFromJson(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }

        return groupCardVO;
    }
}
