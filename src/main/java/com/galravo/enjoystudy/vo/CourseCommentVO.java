/*
 * Turns one course-evaluation JSON object from the server into a bean holding the lesson, the
 * student's score and comments, the teacher's reply and a nested list of further student comments.
 * Parsing uses org.json opt getters, so a missing key yields an empty string, zero or NaN instead
 * of an error. Each element of the studentCommentList array is handed to
 * StudentCommentVO.buildBeanFromJson.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 评价结果Bean
 * @File: CourseCommentVO.java
 * @Package com.galravo.enjoystudy.vo
 */

public class CourseCommentVO extends BaseVO {

	public long classCourseTimeID; // id
	public String courseTitle; // 课程标题
	public String courseDate; // 课程日期
	public int courseType; // 课程类型
	public double studentScore; // 得分
	public String studentHeadPic; // 学生头像
	public String studentName; // 学生姓名
	public String studentCommentContent; // 学生第一次评论
	public String studentCommentAppendContent; // 学生追加评论
	public String teacherCommentContent; // 老师评论
	public String teacherHeadPic; // 老师头像
	public String teacherName; // 老师名字
	public List<StudentCommentVO> studentCommentList; // 学生评论
	public int studentCommentCount; // 学生评论数量

	/**
	 * Any exception is printed and swallowed, including the NullPointerException from a null
	 * argument, so the caller always gets a non-null bean, possibly only partly filled.
	 */
	public static CourseCommentVO buildBeanFromJSon(JSONObject jsonObject) {
		CourseCommentVO vo = new CourseCommentVO();
		try {
			vo.courseDate = jsonObject.optString("courseDate");
			vo.courseType = jsonObject.optInt("courseType");
			// optDouble returns NaN when studentScore is absent, so a missing score is not 0.
			vo.studentScore = jsonObject.optDouble("studentScore");
			vo.studentHeadPic = jsonObject.optString("studentHeadPic");
			vo.studentName = jsonObject.optString("studentName");
			vo.studentCommentContent = jsonObject
					.optString("studentCommentContent");
			vo.studentCommentAppendContent = jsonObject
					.optString("studentCommentAppendContent");
			vo.teacherCommentContent = jsonObject
					.optString("teacherCommentContent");
			vo.teacherHeadPic = jsonObject.optString("teacherHeadPic");
			vo.teacherName = jsonObject.optString("teacherName");
			vo.classCourseTimeID = jsonObject.optLong("classCourseTimeID");
			vo.courseTitle = jsonObject.optString("courseTitle");
			vo.studentCommentCount = jsonObject.optInt("studentCommentCount");
			JSONArray jsonArray = jsonObject.optJSONArray("studentCommentList");
			// studentCommentList stays null when the array is missing or empty.
			// studentCommentCount is read separately and is not checked against the list size.
			if (jsonArray != null && jsonArray.length() > 0) {
				vo.studentCommentList = new ArrayList<StudentCommentVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					vo.studentCommentList.add(StudentCommentVO
							.buildBeanFromJson(jsonArray.optJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}
}
