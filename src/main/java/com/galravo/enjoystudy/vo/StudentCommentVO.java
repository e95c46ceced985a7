/*
 * Reads a student's head picture, name, comment and appended comment from JSON into a value
 * object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

//家长对课程的评价VO
public class StudentCommentVO extends BaseVO {
	public String studentHeadPic;
	public String studentName;
	public String studentCommentContent;
	public String studentCommentAppendContent;
	public long studentID;

	/**
	 * Because of the try/catch, a null jsonObject gives back an object whose string fields are all
	 * null instead of throwing an exception.
	 */
	public static StudentCommentVO buildBeanFromJson(JSONObject jsonObject) {
		StudentCommentVO subjecTeacherCourseVO = new StudentCommentVO();
		try {
			subjecTeacherCourseVO.studentHeadPic = jsonObject.optString("studentHeadPic");
			subjecTeacherCourseVO.studentName = jsonObject.optString("studentName");
			subjecTeacherCourseVO.studentCommentContent = jsonObject.optString("studentCommentContent");
			subjecTeacherCourseVO.studentCommentAppendContent = jsonObject.optString("studentCommentAppendContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subjecTeacherCourseVO;
	}
}
