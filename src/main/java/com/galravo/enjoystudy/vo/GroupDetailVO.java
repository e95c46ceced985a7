/*
 * Parses the full details of a chat group, its owner and its member list from one JSON object. The
 * scalar fields map one-to-one to keys of the same name. The "groupUserList" array is turned into
 * ConnectVO entries through ConnectVO.buildFromJson.
 */
package com.galravo.enjoystudy.vo;

import com.galravo.enjoystudy.chat.ConnectVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailVO extends BaseVO {
    /**
     * Read with optLong, so IDs outside the int range are kept.
     */
    public long groupID;
    public String hxGroupid;
    public int isOwner;
    public int isGroupUser;
    //群组信息
    public String groupName;
    public int userCount;
    public int groupType;
    public String qrcodePic;
    public int maxUserCount;
    public String groupHeadPic;
    public long ownerUserID;
    public String ownerHeadPic;
    public String ownerUserName;
    public String description;// 群描述
    public int isApproval;
    public String userNickName;
    public List<ConnectVO> groupUserList;
    public boolean isNoInterrupt;//是否设置为消息免打扰

    /**
     * Nothing is caught and there is no null check, so a null json throws a NullPointerException.
     */
    public static GroupDetailVO buildBeanFromJson(JSONObject json) {
        GroupDetailVO groupDetailVO = new GroupDetailVO();
        groupDetailVO.groupID = json.optLong("groupID");
        groupDetailVO.hxGroupid = json.optString("hxGroupid");
        groupDetailVO.isOwner = json.optInt("isOwner");
        groupDetailVO.isGroupUser = json.optInt("isGroupUser");
        groupDetailVO.groupName = json.optString("groupName");
        groupDetailVO.userCount = json.optInt("userCount");
        groupDetailVO.groupType= json.optInt("groupType");
        groupDetailVO.qrcodePic= json.optString("qrcodePic");
        groupDetailVO.maxUserCount= json.optInt("maxUserCount");
        groupDetailVO.groupHeadPic= json.optString("groupHeadPic");
        groupDetailVO.ownerUserID= json.optLong("ownerUserID");
        groupDetailVO.ownerHeadPic= json.optString("ownerHeadPic");
        groupDetailVO.ownerUserName= json.optString("ownerUserName");
        groupDetailVO.description=json.optString("description");
        groupDetailVO.isApproval=json.optInt("isApproval");
        groupDetailVO.userNickName=json.optString("userNickName");
        // Only the value 1 means muted; 0, a missing key or any other number gives false.
        groupDetailVO.isNoInterrupt=json.optInt("isNoInterrupt") == 1;
        JSONArray jsonArray = json.optJSONArray("groupUserList");
        // groupUserList stays null, not empty, when the array is missing or has no entries, so
        // callers must check for null before iterating.
        if(jsonArray != null && jsonArray.length() > 0) {
            groupDetailVO.groupUserList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                // Each entry is passed to ConnectVO.buildFromJson in array order.
                groupDetailVO.groupUserList.add(ConnectVO.buildFromJson(jsonArray.optJSONObject(i)));
            }
        }
        return groupDetailVO;
    }
}
