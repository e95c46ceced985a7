/*
 * Holds one student banner entry read from a JSON object, which must be non-null. Missing ids
 * become 0, missing double fields become NaN, and missing strings become empty.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SilkFlagVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    public long studentID;
    public String studentName;
    public String studentHeadPic;
    public String content;
    public String gradeName;
    public int bannerID;
    public String school;
    public double finishCourseCount;
    public double price;

    public static SilkFlagVO buildFromJson(JSONObject json) {
        SilkFlagVO silkFlagVO = new SilkFlagVO();
        silkFlagVO.studentID = json.optLong("studentID");
        silkFlagVO.bannerID = json.optInt("bannerID");
        silkFlagVO.studentName = json.optString("studentName");
        silkFlagVO.studentHeadPic = json.optString("studentHeadPic");
        // gradeName comes from the "grade" key, not "gradeName".
        silkFlagVO.gradeName = json.optString("grade");
        silkFlagVO.school = json.optString("school");
        silkFlagVO.content = json.optString("content");
        silkFlagVO.price = json.optDouble("price");
        silkFlagVO.finishCourseCount = json.optDouble("finishCourseCount");

        return silkFlagVO;

    }
}
