/*
 * Parses the summary of a group chat shown in a list, with names, counts and a membership flag,
 * from JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class GroupTalkVO extends BaseVO {
    /**
     * Read with optInt, so an ID too large for an int is not kept whole.
     */
    public int groupID;
    public String HxGroupid;
    public String groupName;
    public String groupHeadPic;
    public int messageCount;
    public int userCount;
    public String description;
    public int todayMsgCount;
    public String todayMsgCountText;
    public int isGroupUser;

    /**
     * A null json raises a NullPointerException inside the try. It is caught, and an object with
     * default values is returned, so the result is never null.
     */
    public static GroupTalkVO bulidFromJson(JSONObject json){
        GroupTalkVO groupTalkVO = new GroupTalkVO();
        try{
            groupTalkVO.groupID = json.optInt("groupID");
            groupTalkVO.HxGroupid = json.optString("hxGroupid");
            groupTalkVO.groupName = json.optString("groupName");
            groupTalkVO.groupHeadPic = json.optString("groupHeadPic");
            groupTalkVO.messageCount = json.optInt("messageCount");
            groupTalkVO.userCount = json.optInt("userCount");
            groupTalkVO.description = json.optString("description");
            // The count and its display text come from separate keys and are not derived from each
            // other.
            groupTalkVO.todayMsgCount = json.optInt("todayMsgCount");
            groupTalkVO.todayMsgCountText = json.optString("todayMsgCountText");
            groupTalkVO.isGroupUser = json.optInt("isGroupUser");
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupTalkVO;
    }
}
