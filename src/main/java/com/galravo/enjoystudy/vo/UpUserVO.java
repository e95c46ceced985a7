/*
 * Parses a user entry (id, type and name) from JSON; missing keys give 0 or an empty string, and a
 * null json throws a NullPointerException.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class UpUserVO extends BaseVO {

    public long userId;
    public int userType;
    public String userName;// 用户名字
    public static UpUserVO buildFromJson(JSONObject json) {
        UpUserVO vo = new UpUserVO();
        vo.userId = json.optLong("userId");
        vo.userType = json.optInt("userType");
        vo.userName = json.optString("userName");
        return vo;
    }
}
