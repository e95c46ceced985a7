/*
 * Parses the today/tomorrow course table from JSON: the current date, a count of courses still
 * awaiting feedback, an empty-day text for each day, and a ClassInfo list for each day. Both lists
 * start empty at construction and are only appended to, so a missing array leaves an empty list
 * rather than null.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseTableVO extends BaseVO {
	private static final long serialVersionUID = 4790092909443149098L;
	/**
	 * These values match the type codes documented on ClassInfo.type: 0 trial, 1 one-to-one, 2
	 * class course.
	 */
	public static final int COURSETYPE_EXPERIENCE = 0;//体验课
	public static final int COURSETYPE_ONE2ONE = 1;//一对一课程
	public static final int COURSETYPE_CLASSCOURSE = 2;//班课
	
	
	public String todayDate; // 当前日期
	public String todayClassEmptyPoem = "";// 今天没课时候的文案
	public String tomorrowClassEmptyPoem = "";// 明天没课时候的文案
	public ArrayList<ClassInfo> todayClassInfos = new ArrayList<ClassInfo>(); // 当前页面课程表信息
	public ArrayList<ClassInfo> tomorrowClassInfos = new ArrayList<ClassInfo>(); // 当前页面课程表信息
	public int noCommentCount; // 需要进行课程反馈的数目

	 

	/**
	 * The argument must not be null, and every element of todayClassInfo and tomorrowClassInfo
	 * must be a JSON object. optJSONObject yields null otherwise, and ClassInfo.buildFromJson
	 * reads from its argument directly, so a null raises a NullPointerException out of this
	 * method.
	 */
	public static CourseTableVO buildFromjson(JSONObject jsonObject) {
		CourseTableVO vo = new CourseTableVO();
		vo.todayDate = jsonObject.optString("todayDate");
		vo.noCommentCount = jsonObject.optInt("noCommentCount");
		// optString returns an empty string for a missing key, so the empty-day texts keep their
		// "" default rather than becoming null.
		vo.todayClassEmptyPoem = jsonObject.optString("todayClassEmptyPoem");
		vo.tomorrowClassEmptyPoem = jsonObject
				.optString("tomorrowClassEmptyPoem");
		JSONArray jsonArray = jsonObject.optJSONArray("todayClassInfo");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				vo.todayClassInfos.add(ClassInfo.buildFromJson(jsonArray
						.optJSONObject(i)));
			}
		}
		jsonArray = jsonObject.optJSONArray("tomorrowClassInfo");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				vo.tomorrowClassInfos.add(ClassInfo.buildFromJson(jsonArray
						.optJSONObject(i)));
			}
		}
		return vo;
	}

	/**
	 * 
	 * @Description: 课程安排表VO 可同时满足一对一课程,班课 ,历史排课页面的Item
	 */
	public static class ClassInfo extends BaseVO {
		private static final long serialVersionUID = -907529616415280482L;
		public long classCourseTimeID; // ID
		public String teacherHeadPic; // 老师头像
		public String teacherName; // 老师姓名
		public String grade; // 年级
		public String subject; // 科目
		public String courseTitle; // 课程标题
		public int status; //  0 待上课 1 已开始 2 已完成 3 取消
		public String statusText; // 状态文案
		public String timeRegion; // 上课时间
		public int type; // 课程类型 0-体验课 1-一对一 2-班课
		public long courseID; // 课程id
		public long teacherID; // 教师id
		public int isShowAlert; //是否显示提示框 

		/**
		 * Reads classCourseTimeID, courseID and teacherID as longs, so missing ones become 0.
		 */
		public static ClassInfo buildFromJson(JSONObject jsonObject) {
			ClassInfo vo = new ClassInfo();
			vo.classCourseTimeID = jsonObject.optLong("classCourseTimeID");
			vo.courseID = jsonObject.optLong("courseID");
			vo.status = jsonObject.optInt("status");
			vo.isShowAlert = jsonObject.optInt("isShowAlert");
			vo.courseTitle = jsonObject.optString("courseTitle");
			vo.timeRegion = jsonObject.optString("timeRegion");
			vo.statusText = jsonObject.optString("statusText");
			vo.type = jsonObject.optInt("type");
			vo.teacherID = jsonObject.optLong("teacherID");
			vo.subject = jsonObject.optString("subject");
			vo.grade = jsonObject.optString("grade");
			vo.teacherHeadPic = jsonObject.optString("teacherHeadPic");
			vo.teacherName = jsonObject.optString("teacherName");
			return vo;
		}

	}
}
