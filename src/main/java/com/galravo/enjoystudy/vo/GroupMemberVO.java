/*
 * Parses one group member's contact ID, picture, names and user type from JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class GroupMemberVO extends BaseVO {
    public long contactID;
    public String userHeadPic;
    public String userName;
    public int userType;
    public String callName;
    public String userGroupNickName;
    /**
     * Missing keys give 0 or an empty string. There is no null check, so a null json throws.
     */
    public static GroupMemberVO buildBeanFromJson(JSONObject json) {
        GroupMemberVO groupMemberVO = new GroupMemberVO();
        groupMemberVO.contactID= json.optLong("contactID");
        groupMemberVO.userHeadPic= json.optString("userHeadPic");
        groupMemberVO.userName= json.optString("userName");
        groupMemberVO.userType= json.optInt("userType");
        groupMemberVO.callName= json.optString("callName");
        groupMemberVO.userGroupNickName = json.optString("userGroupNickName");
        return groupMemberVO;
    }
}
