/*
 * Maps one course message from the message center onto flat fields. Every key is optional, so
 * absent numbers become 0 and absent strings become "".
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 消息中心课程相关消息，如果增加消息类型，需在JSON中增加type字段。
 * 课程评价
 */
public class MessageCourseVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	/**
	 * 消息类型
	 */
	public int type;
	/**
	 * 课程id
	 */
	public long courseID;
	/**
	 * 课时id
	 */
	public long classCourseTimeID;
	/**
	 * 科目名称和科目ID及其规则
	 */
	public String subject;
	/**
	 * 课程状态 0为未上课 1为已上课
	 * 是否需要评价，未评价 为2 表示需要评价,已经评价为2表示已经评价主要用于mesage页面的展示
	 */
	public int status;
	/**
	 * 课程状态描述
	 */
	public String statusText;

	/**
	 * 评价状态
	 */
	public int commentStatus;

	/**
	 * 评价状态描述
	 */
	public String commentStatusText;
	/**
	 * 日期
	 */
	public String date;

	/**
	 * 时间
	 */
	public String timeRegion;

	/**
	 * 是否有欢迎提示
	 */
	public int isShowAlert;

	/**
	 * 课程名称
	 */
	public String courseTitle;

	/**
	 * The object must be non-null. status and commentStatus are copied as raw integers next to
	 * their display texts, with no mapping between a code and its text here; callers decide what
	 * each value means.
	 */
	public static MessageCourseVO buildFromJson(JSONObject object) {
		MessageCourseVO course = new MessageCourseVO();

		course.type = object.optInt("type");
		course.courseID = object.optLong("courseID");
		course.classCourseTimeID = object.optLong("classCourseTimeID");

		course.subject = object.optString("subject");

		course.status = object.optInt("status");

		course.statusText = object.optString("statusText");
		course.commentStatus = object.optInt("commentStatus");
		course.commentStatusText = object.optString("commentStatusText");

		course.date = object.optString("date");

		course.timeRegion = object.optString("timeRegion");

		course.isShowAlert = object.optInt("isShowAlert");

		course.courseTitle = object.optString("courseTitle");

		return course;
	}
}
