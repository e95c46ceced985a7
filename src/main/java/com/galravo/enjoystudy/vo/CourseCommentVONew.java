/*
 * Builds a per-student course evaluation from a JSON object: scores and comment texts come from
 * opt getters, and the tagList array is copied into a list of non-empty strings.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCommentVONew extends BaseVO{
	public long studentID; //学生ID
	public double studentScore; //课程评分
	public String studentHeadPic; //学生照片
	public String studentName; //学生名称
	public String studentCommentContent; //评价内容
	public String studentCommentAppendContent; //追加评价
	public String teacherCommentContent; //老师回复
	public List<String> tagList; //标签列表
	
	/**
	 * A null argument still returns a new object with every field at its default, so callers never
	 * receive null.
	 */
	public static CourseCommentVONew buildFromJson(JSONObject jsonObject) {
		CourseCommentVONew vo = new CourseCommentVONew();
		if (jsonObject != null) {
			vo.studentID = jsonObject.optLong("studentID");
			vo.studentScore = jsonObject.optDouble("studentScore");
			vo.studentHeadPic = jsonObject.optString("studentHeadPic");
			vo.studentName = jsonObject.optString("studentName");
			vo.studentCommentContent = jsonObject
					.optString("studentCommentContent");
			vo.studentCommentAppendContent = jsonObject
					.optString("studentCommentAppendContent");
			vo.teacherCommentContent = jsonObject
					.optString("teacherCommentContent");
			JSONArray tagListArray = jsonObject.optJSONArray("tagList");
			// tagList stays null for a missing or empty array; otherwise empty strings are
			// dropped. For example, ["a", "", "b"] gives [a, b], and an array of only empty
			// strings gives an empty list.
			if (tagListArray != null && tagListArray.length() > 0){
				vo.tagList = new ArrayList<String>();
				for (int i = 0; i < tagListArray.length(); i++) {
					String tag = tagListArray.optString(i);
					if (!TextUtils.isEmpty(tag))
					{
						vo.tagList.add(tag);
					}
				}
			}
		}
		return vo;
	}
}
