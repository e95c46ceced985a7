/*
 * Parses one schedule entry from JSON into a bean holding the teacher, grade, subject, title,
 * status and time text, plus a flag for showing an alert.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 * @Description: 课程安排表VO
 * @File: CourseScheduleVO.java
 * @Package com.galravo.enjoystudy.vo
 */
public class CourseScheduleVO extends BaseVO {

	public static final int DAISHOUKE = 0;
	public static final int YICHUFA = 1;
	public static final int YIDAODA = 2;
	public static final int SHOUKEWANCHENG = 3;
	public static final int QUXIAO = 4;

	public int type; // 类型
	public long courseID;
	public String teacherID;
	public String teacherName; // 老师姓名
	public String teacherHeadPic; // 老师头像
	public String grade; // 年级
	public String subject; // 科目
	public String courseTitle; // 课程标题
	public int status; // 状态
	public String statusText; // 状态文案
	public String timeRegion; // 上课时间
	public String classCourseTimeID; // 课程ID
	public int isShowAlert; // 是否显示提示框 0-不显示 1-显示(默认0)

	/**
	 * The argument must not be null, as it is read without a check. teacherID and
	 * classCourseTimeID are read with optString, so a numeric value such as 1024 arrives as the
	 * text "1024", while courseID is read as a long.
	 */
	public static CourseScheduleVO buildFromJson(JSONObject jsonObject) {
		CourseScheduleVO vo = new CourseScheduleVO();
		vo.type = jsonObject.optInt("type");
		vo.courseID = jsonObject.optLong("courseID");
		vo.teacherID = jsonObject.optString("teacherID");
		vo.teacherName = jsonObject.optString("teacherName");
		vo.teacherHeadPic = jsonObject.optString("teacherHeadPic");
		vo.grade = jsonObject.optString("grade");
		vo.subject = jsonObject.optString("subject");
		vo.status = jsonObject.optInt("status");
		vo.statusText = jsonObject.optString("statusText");
		vo.timeRegion = jsonObject.optString("timeRegion");
		// isShowAlert is 0 when absent, which matches its documented default.
		vo.isShowAlert = jsonObject.optInt("isShowAlert");
		vo.courseTitle = jsonObject.optString("courseTitle");
		vo.classCourseTimeID = jsonObject.optString("classCourseTimeID");
		return vo;
	}
}
