/*
 * Parses one request to join a group, with the applicant's details and the request status, from
 * JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class GroupRequestVO extends BaseVO {
    public long applyID;
    public long contactID;
    public String userHeadPic;
    public String userName;
    public String callName;
    public String school;
    public String grade;
    public int status;
    public String statusText;
    public String applyReson;
    /**
     * A null json throws. The text from "applyReason" is stored in the field applyReson.
     */
    public static GroupRequestVO buildFromjson(JSONObject json){
        GroupRequestVO vo=new GroupRequestVO();
        vo.applyID=json.optLong("applyID");
        vo.contactID=json.optLong("contactID");
        vo.userHeadPic=json.optString("userHeadPic");
        vo.userName=json.optString("userName");
        vo.callName=json.optString("callName");
        vo.school=json.optString("school");
        vo.grade=json.optString("grade");
        // status is read as a number, and statusText holds its display text separately.
        vo.status=json.optInt("status");
        vo.statusText=json.optString("statusText");
        vo.applyReson=json.optString("applyReason");
        return vo;
    }
}
