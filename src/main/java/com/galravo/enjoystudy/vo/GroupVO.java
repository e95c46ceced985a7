/*
 * Builds a group entry from JSON whose keys are shaped like a contact record. The fields isShow,
 * isOwner, users and isRequestServer are not set by the parser and are left at their defaults.
 */
package com.galravo.enjoystudy.vo;

import com.galravo.enjoystudy.chat.ConnectVO;

import java.util.List;

import org.json.JSONObject;

public class GroupVO extends BaseVO {

    private static final long serialVersionUID = 1944050548534340L;
    public String groupId;
    public String hxGroupId;
    public String groupImg;
    public String groupName;
    public int userType;
    public Boolean isShow;
    public Boolean isOwner;
    public int userCount;
    public int groupType;
    public List<ConnectVO> users;
    public boolean isNoInterrupt;//是否设置为消息免打扰
    public boolean isRequestServer;

    /**
     * Never returns null, because exceptions such as the one from a null json are caught. The
     * Boolean fields isShow and isOwner stay null because they are not set here.
     */
    public static GroupVO bulidFromJson(JSONObject json) {
        GroupVO groupVO = new GroupVO();
        try {
            groupVO.hxGroupId = json.optString("hxGroupid");
            // groupId is a String taken from "contactID"; a numeric value arrives as its text
            // form.
            groupVO.groupId = json.optString("contactID");
            // The group picture and name are read from the contact keys "userHeadPic" and
            // "userName".
            groupVO.groupImg = json.optString("userHeadPic");
            groupVO.groupName = json.optString("userName");
            groupVO.userType = json.optInt("userType");
            // Only the value 1 counts as muted; any other value or a missing key gives false.
            groupVO.isNoInterrupt=json.optInt("isNoInterrupt") == 1;
            groupVO.userCount=json.optInt("userCount");
            groupVO.groupType=json.optInt("groupType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupVO;
    }
}
