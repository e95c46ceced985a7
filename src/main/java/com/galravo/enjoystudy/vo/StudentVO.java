/*
 * Builds a student summary from a non-null JSON object. A missing score or finishHourCount becomes
 * NaN through optDouble, and a missing studentID becomes 0.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class StudentVO extends BaseVO {
	private static final long serialVersionUID = -6615452442654423234L;

	public long studentID;
	public String studentName;
	public String headPic;
	public double score; // 得分
	public double finishHourCount;

	public static StudentVO buildFromJson(JSONObject json) {
		StudentVO svo = new StudentVO();
		svo.studentID = json.optLong("studentID");
		svo.finishHourCount = json.optDouble("finishHourCount");
		svo.studentName = json.optString("studentName");
		svo.headPic = json.optString("headPic");
		svo.score = json.optDouble("score");

		return svo;
	}
}
