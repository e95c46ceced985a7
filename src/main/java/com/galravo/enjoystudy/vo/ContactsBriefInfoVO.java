/*
 * Wraps the result of a contact lookup: an existence flag plus a nested UserInfo built from the
 * userInfo object. The outer builder hands that nested object straight to UserInfo.buildFromJson.
 * Neither builder catches exceptions, so a failure in either reaches the caller.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ContactsBriefInfoVO extends BaseVO {

    private static final long serialVersionUID = 1L;
    public int userExisted;
    public UserInfo userInfo;


    public static ContactsBriefInfoVO buildFromJson(JSONObject json){
        ContactsBriefInfoVO contactsBriefInfoVO=new ContactsBriefInfoVO();
        contactsBriefInfoVO.userExisted=json.optInt("userExisted");

        // When userInfo is absent, optJSONObject returns null, and UserInfo.buildFromJson then
        // throws NullPointerException on its first read.
        JSONObject jsonObject=json.optJSONObject("userInfo");
        contactsBriefInfoVO.userInfo=UserInfo.buildFromJson(jsonObject);


        return contactsBriefInfoVO;
    }

    public static class UserInfo extends BaseVO {

        /**
         * 用户类型（1，老师；2，学生）
         */
        public int userType;
        public long contactID;
        public String userHeadPic;
        public String userName;
        public String callName;
        public String phone;
        public int relatedCourseCount;

        public static UserInfo buildFromJson(JSONObject jsonObject){
            UserInfo userInfo=new UserInfo();
            userInfo.userType=jsonObject.optInt("userType");
            userInfo.contactID=jsonObject.optLong("contactID");
            userInfo.userHeadPic=jsonObject.optString("userHeadPic");
            userInfo.userName=jsonObject.optString("userName");
            userInfo.callName=jsonObject.optString("callName");
            userInfo.phone=jsonObject.optString("phone");
            userInfo.relatedCourseCount=jsonObject.optInt("relatedCourseCount");


            return userInfo;
        }

    }
}
