/*
 * Parses a teacher's recommendation summary: a count, texts, button and authentication flags, a
 * link, and a list of recommending students built by RecommendStudentVO.buildFromJson. The list is
 * left null when the array is missing or empty, so null, not an empty list, marks no students.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**推荐数信息VO*/
public class TeacherRecommendVO extends BaseVO{
	
	private static final long serialVersionUID = 1L;
	public long recommendCount;
	public String recommendText;
	public int showRecommentButton;
	public String btnHintText;
	public int isAuthen;
	public String authenHintText;
	
	public String authenLink;
	
	public ArrayList<RecommendStudentVO> recommendStudentList;
	
	/**
	 * 
	 * @param json JSONObject
	 * @return TeacherRecommendVO
	 */
	public static TeacherRecommendVO buildFromJson(JSONObject json) {
		TeacherRecommendVO teacherRecommendVO = new TeacherRecommendVO();
	
		// Needs a non-null json; there is no try block, so a null argument throws.
		teacherRecommendVO.recommendCount = json.optLong("recommendCount");
		teacherRecommendVO.recommendText = json.optString("recommendText");
		teacherRecommendVO.showRecommentButton = json.optInt("showRecommentButton");
		teacherRecommendVO.btnHintText = json.optString("btnHintText");
		teacherRecommendVO.isAuthen = json.optInt("isAuthen");
		teacherRecommendVO.authenHintText = json.optString("authenHintText");
		teacherRecommendVO.authenLink = json.optString("authenLink");
		JSONArray jsRecommendStudentList = json.optJSONArray("recommendStudentList");
		
		if(jsRecommendStudentList!=null&&jsRecommendStudentList.length()>0){
			teacherRecommendVO.recommendStudentList = new ArrayList<RecommendStudentVO>();
			for(int i=0;i < jsRecommendStudentList.length();i++){
				RecommendStudentVO itemVO;
				// A non-object element reaches RecommendStudentVO.buildFromJson as null.
				itemVO = RecommendStudentVO.buildFromJson(jsRecommendStudentList.optJSONObject(i));
				teacherRecommendVO.recommendStudentList.add(itemVO);
			}
		}
		return teacherRecommendVO;
	}
}
