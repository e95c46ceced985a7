/*
 * Parses a summary of one of the student's teachers, including hours taken and total hours, from
 * JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * "headPic": 头像 
 * "teacherID": 老师id
 * "teacherName": 老师昵称 
 * "subjects": 教授科目
 * "curHour": 当前课时数
 * "totalHour": 总课时数
 */
public class MyTeacherVO extends BaseVO {
    public String headPic;
    public long teacherID;
    public String teacherName;
    public String subjects;
    public double curHour;
    public double totalHour;

    public static MyTeacherVO buildBeanFromJson(JSONObject json) {
        MyTeacherVO teacherVO = new MyTeacherVO();
        try {
            teacherVO.teacherID = json.optLong("teacherID");
            teacherVO.headPic = json.optString("headPic");
            teacherVO.teacherName = json.optString("teacherName");
            teacherVO.subjects = json.optString("subjects");
            teacherVO.curHour = json.optDouble("curHour");
            // getDouble throws when totalHour is missing or non-numeric; the catch keeps the
            // fields already read and leaves totalHour at 0, whereas curHour becomes NaN when
            // missing.
            teacherVO.totalHour = json.getDouble("totalHour");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teacherVO;
    }
}
