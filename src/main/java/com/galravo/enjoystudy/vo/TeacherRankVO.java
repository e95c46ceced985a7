/*
 * Holds one teacher ranking row and converts it from and to JSON. dumpToJson always writes the
 * picture under "headPic", so its output is read back through the fallback key.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRankVO extends BaseVO{
	public int teacherID;
	public String headPic;
    public String teacherName;
    public String subjectNames;
    public int studentCount;
    public int rank;
    public String commentContent; 
    public static TeacherRankVO buildFromJson(JSONObject json){
		// Returns null for a null json. The head picture is read from "teacherHeadPic", else from "headPic".
		if(json == null) return null;
		TeacherRankVO teacherRankVO = new TeacherRankVO();
		teacherRankVO.teacherID = json.optInt("teacherID");
		teacherRankVO.headPic = json.optString("teacherHeadPic", json.optString("headPic"));
		teacherRankVO.studentCount = json.optInt("studentCount");
		teacherRankVO.rank = json.optInt("rank");
		teacherRankVO.subjectNames = json.optString("subjectNames");
		teacherRankVO.teacherName = json.optString("teacherName");
		// Without the key, commentContent stays null rather than becoming the empty string
		// optString would give.
		if(json.has("commentContent")){
			teacherRankVO.commentContent = json.optString("commentContent");
		}
		return teacherRankVO;
	}
	
	public JSONObject dumpToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("teacherID", teacherID);
			json.put("headPic", headPic);
			json.put("studentCount", studentCount);
			json.put("rank", rank);
			json.put("subjectNames", subjectNames);
			json.put("teacherName", teacherName);
			// org.json's put removes a key when given a null value, so a null commentContent is
			// absent from the output rather than written as null.
			json.put("commentContent", commentContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
