/*
 * Holds a user's profile and token and converts it to and from JSON. createJsonObject wraps the
 * profile in an envelope shaped like a response, and createJson turns that envelope into a string.
 * buildFromJson reads back from the object that holds userInfo and token, which is the value under
 * data in that envelope.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoVO extends BaseVO {

    private static final long serialVersionUID = 1L;
    public String userID;
    public String headPic;
    public String headIcon;
    public String callName;// 称呼
    public String school;
    public String phone;
    public String studentName;// 学生姓名
    public String grade;// 这个是年级序号
    public String gradeName;// 年级
    public String city;// 城市
    public int cityID;// 区域ID
    public String cityCheck;
    public String orderCreateDate;
    public String orderCreateTime;
    public String address;
    public String token;
    public long id;
    public int gender;

    /**
     * Returns an empty string, not null, when createJsonObject returns null, because the
     * NullPointerException from toString is caught.
     */
    public String createJson() {
        String jsonString = "";
        try {
            JSONObject jsonObject = createJsonObject();

            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Produces {"data":{"token":…,"userInfo":{…}},"status":200}. org.json's put removes a key
     * whose value is null, so null string fields are left out of the output rather than written as
     * null. callName, gender, id, cityCheck and the order dates are not written, and headIcon is
     * written but not read back by buildFromJson.
     */
    public JSONObject createJsonObject() {
        JSONObject object = null;
        try {
            JSONObject userInfoJson = new JSONObject();
            userInfoJson.put("userID", userID);
            userInfoJson.put("headPic", headPic);
            userInfoJson.put("headIcon", headIcon);
            userInfoJson.put("school", school);
            userInfoJson.put("phone", phone);
            userInfoJson.put("studentName", studentName);
            userInfoJson.put("grade", grade);
            userInfoJson.put("gradeName", gradeName);
            userInfoJson.put("address", address);
            userInfoJson.put("city", city);
            userInfoJson.put("cityID", cityID);

            JSONObject dataJson = new JSONObject();
            dataJson.put("token", token);
            dataJson.put("userInfo", userInfoJson);

            object = new JSONObject();
            object.put("data", dataJson);
            object.put("status", 200);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Returns null when the argument is null or has no userInfo object. token is read from the
     * argument itself, next to userInfo, not from inside it. So passing
     * createJsonObject().optJSONObject("data") restores the fields that both methods handle.
     */
    public static UserInfoVO buildFromJson(JSONObject optJSONObject) {
        UserInfoVO uio = null;
        if (optJSONObject != null) {
            JSONObject jsonUser = optJSONObject.optJSONObject("userInfo");
            if (jsonUser != null) {
                uio = new UserInfoVO();
                uio.userID = jsonUser.optString("userID");
                uio.headPic = jsonUser.optString("headPic");
                uio.school = jsonUser.optString("school");
                uio.phone = jsonUser.optString("phone");
                uio.studentName = jsonUser.optString("studentName");
                uio.grade = jsonUser.optString("grade");
                uio.gradeName = jsonUser.optString("gradeName");
                uio.city = jsonUser.optString("city");
                uio.cityID = jsonUser.optInt("cityID");
                uio.address = jsonUser.optString("address");
                uio.token = optJSONObject.optString("token");
                uio.gender = jsonUser.optInt("gender");
            }
        }
        return uio;
    }
}
