/*
 * Reads teacher, subject, course type, tip text and price from one JSON object; missing keys give
 * 0, empty strings or NaN, and a null item is caught, leaving every field at its default.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ReBuyVO extends BaseVO {
    public long teacherID;
    public long subjectID;
    public String teacherName;
    public String subjectName;
    public String tipText;
    public int courseType;
    public double price ;

    public static ReBuyVO buildBeanFromJson( JSONObject item) {
        ReBuyVO reBuyVO = new ReBuyVO();
        try {
            reBuyVO.courseType = item.optInt("courseType");
            reBuyVO.tipText = item.optString("tipText");
            reBuyVO.teacherID = item.optLong("teacherID");
            reBuyVO.subjectID = item.optLong("subjectID");
            reBuyVO.teacherName = item.optString("teacherName");
            reBuyVO.subjectName = item.optString("subjectName");
            // price becomes NaN when the key is absent, not 0.
            reBuyVO.price = item.optDouble("price");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reBuyVO;
    }
}
