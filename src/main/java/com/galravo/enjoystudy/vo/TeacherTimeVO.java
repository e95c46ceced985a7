/*
 * Holds one teacher lesson slot: start and end time, date, length in hours and a sequence number.
 * It is filled either through the full constructor or by parsing JSON in buildBeanFromJson.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 教师上课时间
 */
public class TeacherTimeVO extends BaseVO {
    public String courseStartTime;
    public String courseEndTime;
    public String courseDate;
    public double hour;
    public int seq;

    /**
     * The parameter order puts seq before hour, the reverse of the field order, so callers must
     * pass the int before the double.
     */
    public TeacherTimeVO(String courseStartTime, String courseEndTime, String courseDate, int seq,
            double hour) {
        super();
        this.courseStartTime = courseStartTime;
        this.courseEndTime = courseEndTime;
        this.courseDate = courseDate;
        this.hour = hour;
        this.seq = seq;
    }

    public TeacherTimeVO() {

    }

    /**
     * Missing keys fall back to org.json defaults: empty strings for the text fields, 0 for seq
     * and NaN for hour. A null json throws inside the try and the trace is printed, but the blank
     * object is still returned, so this method never returns null.
     */
    public static TeacherTimeVO buildBeanFromJson(JSONObject json) {
        TeacherTimeVO classCourseTime = new TeacherTimeVO();
        try {
            classCourseTime.courseStartTime = json.optString("courseStartTime");
            classCourseTime.courseEndTime = json.optString("courseEndTime");
            classCourseTime.courseDate = json.optString("courseDate");
            classCourseTime.hour = json.optDouble("hour");
            classCourseTime.seq = json.optInt("seq");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classCourseTime;
    }

}
