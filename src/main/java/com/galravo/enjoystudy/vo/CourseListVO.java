/*
 * Produces the row model for a course schedule list, either by parsing a server JSON object or by
 * copying from a CourseVO bean. Server keys are renamed on the way in: teacherHeadPic becomes
 * avatar, teacherName becomes name, statusText becomes statusTxt, address becomes addr and
 * courseDateDesc becomes dateAndCourseTime. timeRegion fills both timeCourse and timeRegion.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 * @Description: 课程安排表VO
 * @File: CourseListVO.java
 * @Package com.galravo.enjoystudy.vo
 */
public class CourseListVO extends BaseVO {

	private static final long serialVersionUID = 1L;
	public long courseID;
	public String teacherID;
	public String avatar; // 老师头像
	public String name; // 真实姓名
	public String addr; // 地址
	public String teacherPhone; // 老师电话
	public String courseTitle;//课程标题
	public long courseTime;//课程时间
	public String timeRegion;//课程时间
	public int status; // 状态
	public String statusTxt; // 状态文案
	public int type; // 类型

	/**
	 * 预留字段 主要用于分辨具体的日期
	 * 例如：[今天]、[明天]、[后天]、[周一 ～ 周日]、[0721]
	 */
	public int dateType; //日期类型 
	public String dateAndCourseTime;//"时间描述周课时" 
	public String courseDate;//课程日期 [Y-m-d]
	public String timeCourse;//上课的时间 [1.00-2.00]	
	public boolean isOnlyDate; //true表示只有dateText有日期数据 false表示有正常的timeCourse的课程数据
	public String complaintLinkUrl; //意见反馈跳转地址
	public boolean isShowMore;//是否显示反馈

	/**
	 * Returns null for a null argument. dateType, isOnlyDate and isShowMore are never set here and
	 * keep their defaults.
	 */
	public static CourseListVO buildFromJson(JSONObject jsonObject) {
		CourseListVO vo = null;
		if (jsonObject != null) {
			vo = new CourseListVO();
			vo.courseID= jsonObject.optLong("courseID");
			vo.avatar = jsonObject.optString("teacherHeadPic");
			vo.timeCourse = jsonObject.optString("timeRegion");
			vo.name = jsonObject.optString("teacherName");
			vo.teacherPhone = jsonObject.optString("teacherPhone");
			vo.statusTxt = jsonObject.optString("statusText");
			vo.addr = jsonObject.optString("address");
			vo.type = jsonObject.optInt("type");
			vo.status = jsonObject.optInt("status");
			// A status of 0 with isWillBegin equal to 1 is replaced by 11, so {status:0,
			// isWillBegin:1} gives 11 while {status:0, isWillBegin:0} stays 0. Any other status is
			// kept as read.
			if(vo.status == 0) {
				if(jsonObject.optInt("isWillBegin") == 1)
					vo.status = 11; // 即将开始
			}
			vo.teacherID = jsonObject.optString("teacherID");
			vo.courseTitle = jsonObject.optString("courseTitle");
			vo.courseDate = jsonObject.optString("courseDate");
			vo.timeRegion = jsonObject.optString("timeRegion");
			vo.complaintLinkUrl = jsonObject.optString("complaintLinkUrl");
			vo.dateAndCourseTime = jsonObject.optString("courseDateDesc");
			vo.courseTime = jsonObject.optLong("courseTime");
		}
		return vo;
	}
	
	/**
	 * Copies the same fields as the JSON path except complaintLinkUrl, courseTime and
	 * dateAndCourseTime, and does not apply the status 11 remapping. teacherID is turned into
	 * text, so 123 becomes "123".
	 */
	public static CourseListVO buildFromBean(CourseVO courseVO) {
		CourseListVO listBean = new CourseListVO();
		listBean.courseID = courseVO.courseID;
		listBean.avatar = courseVO.teacherHeadPic;
		listBean.timeCourse = courseVO.timeRegion;
		listBean.name = courseVO.teacherName;
		listBean.teacherPhone = courseVO.teacherPhone;
		listBean.statusTxt = courseVO.statusText;
		listBean.addr = courseVO.address;
		listBean.type = courseVO.type;
		listBean.status = courseVO.status;
		listBean.teacherID = courseVO.teacherID+"";
		listBean.courseTitle = courseVO.courseTitle;
		listBean.courseDate = courseVO.courseDate;
		listBean.timeRegion = courseVO.timeRegion;
		return listBean;
	}
	
}
