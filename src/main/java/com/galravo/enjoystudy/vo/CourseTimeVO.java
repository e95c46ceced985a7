/*
 * Parses one course time slot from a JSON object. buildBeanFromJson reads date, start and end time
 * (keys beginTime and endTime), status, status text, time range, intro and the current-course flag
 * into a new instance. Missing keys leave empty strings or 0, and isSelected is not read from
 * JSON, so it starts false.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CourseTimeVO extends TeacherTimeVO {
	//选中
    public boolean isSelected =false;
    public String intro;
    public int isCurrentCourse;
    /**状态*/
    public int status;
    /**状态描述，如已约，待约，今日已过*/
    public String statusText;
    /**课程时间段，格式如13:00-15:00*/
    public String timeRegion;
    
    public static CourseTimeVO buildBeanFromJson(JSONObject jsonObj) {
        CourseTimeVO courseTimeVO = new CourseTimeVO();
        courseTimeVO.courseDate = jsonObj.optString("courseDate");
        courseTimeVO.courseStartTime = jsonObj.optString("beginTime");
        courseTimeVO.courseEndTime = jsonObj.optString("endTime");
        courseTimeVO.status = jsonObj.optInt("status");
        courseTimeVO.statusText = jsonObj.optString("statusText");
        courseTimeVO.timeRegion = jsonObj.optString("timeRegion");
        courseTimeVO.intro = jsonObj.optString("intro");
        courseTimeVO.isCurrentCourse = jsonObj.optInt("isCurrentCourse");
        return courseTimeVO;
    }
}
