/*
 * Describes a chat group member built from a server contact JSON and the GroupVO it belongs to,
 * together with column-name constants for a member table. buildFromJson copies the member's names,
 * their PY variants, avatar and user type from the JSON, takes the group id, name and image from
 * the group, and turns isAuthened 1 into true. Column names do not always match the field names;
 * member_id, for example, pairs with "group_member_id", so storage code must use the constants.
 */
package com.galravo.enjoystudy.db;

import com.galravo.enjoystudy.vo.BaseVO;
import com.galravo.enjoystudy.vo.GroupVO;

import org.json.JSONObject;

public class GroupMemberVO1 extends BaseVO {
    private static final long serialVersionUID = 1L;

    public String member_id;
    public String member_avatar;
    public String group_id;
    public String group_name;
    public String group_nickname;
    public String group_avatar;
    public String realy_name;//用户名或者用户昵称
    public String remark_name;
    public String memoName;
    public String memoNamePY;
    public String groupNickName;
    public String groupNickNamePY;
    public String contactName;
    public String contactNamePY;
    public boolean isAuthened;
    /**
     * Stays -1 when the JSON has no userType, because the same -1 is the fallback passed to
     * optInt.
     */
    public int userType = -1;

    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_GROUP_NAME = "group_name";
    public static final String COLUMN_GROUP_AVATAR = "group_avater";


    public static final String TABLE_NAME = "table_name_group_member";

    public static final String COLUMN_MEMBER_ID = "group_member_id";
    public static final String COLUMN_REALY_NAME = "realy_name";
    public static final String COLUMN_GROUP_NICKNAME = "group_nickname";
    public static final String COLUMN_MEMBER_AVATAR = "member_avatar";
    public static final String COLUMN_REMARK_NAME = "remark_name";

    public static final String COLUMN_MEMONAME = "memoname";
    public static final String COLUMN_MEMONAMEPY = "memonamepy";
    public static final String COLUMN_GROUPNICKNAME = "groupnickname";
    public static final String COLUMN_GROUPNICKNAMEPY = "groupnicknamepy";
    public static final String COLUMN_CONTACTNAME = "contactname";
    public static final String COLUMN_CONTACTNAMEPY = "contactnamepy";
    public static final String COLUMN_IS_AUTHENED = "is_authened";
    public static final String COLUMN_USERTYPE = "user_type";

    public GroupMemberVO1() {
    }

    /**
     * A missing "contactID" makes getString throw. The exception is caught, so a partly filled
     * object is still returned and the fields after the failing line, group fields included, stay
     * unset. A null jo or group fails the same way. Missing optional keys become empty strings.
     */
    public static GroupMemberVO1 buildFromJson(JSONObject jo, GroupVO group) {
        GroupMemberVO1 vo = new GroupMemberVO1();
        try {
            vo.member_id = jo.getString("contactID");
            vo.member_avatar = jo.optString("userHeadPic");
            vo.realy_name = jo.optString("userName");
            vo.group_nickname = jo.optString(("userGroupNickName"));

            vo.memoName = jo.optString("memoName");
            vo.memoNamePY = jo.optString("memoNamePY");
            vo.groupNickName = jo.optString("groupNickName");
            vo.groupNickNamePY = jo.optString("groupNickNamePY");
            vo.contactName = jo.optString("contactName");
            vo.contactNamePY = jo.optString("contactNamePY");
            vo.userType = jo.optInt("userType",-1);

            // group must not be null here; a null group ends the copy at this line and isAuthened
            // stays false.
            vo.group_id = group.groupId;
            vo.group_name = group.groupName;
            vo.group_avatar = group.groupImg;

            // 用户认证状态 0为未认证  1为认证
            vo.isAuthened = jo.optInt("isAuthened") == 1?true:false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vo;
    }
}
