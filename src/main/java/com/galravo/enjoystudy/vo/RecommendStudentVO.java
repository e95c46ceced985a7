/*
 * Maps one student-recommendation JSON entry onto public fields with opt accessors, so missing
 * keys give 0, empty strings or NaN instead of throwing. There is no try block, so a null jobj
 * throws NullPointerException to the caller.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class RecommendStudentVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	public long studentID	;
	public int recommendID   ;
	public String studentName ;
	public String studentHeadPic;
	public String gradeName ;
	public String school;
	public String phone ;
	public double finishCourseCount ;
	public String recommendContent  ;
	public String recommendDate;
	public int showChatIcon ;
	public int showPhoneIcon;




    public static RecommendStudentVO buildFromJson(JSONObject jobj ){
        RecommendStudentVO item = new RecommendStudentVO( );
        item.studentID = jobj.optLong("studentID");
        item.recommendID   = jobj.optInt("recommendID");
        item.studentName = jobj.optString("studentName");
        item.studentHeadPic = jobj.optString("studentHeadPic");
        item.gradeName = jobj.optString("gradeName");
        item.school = jobj.optString("school");
        // Held as a double, so fractional counts are kept; NaN when the key is absent.
        item.finishCourseCount = jobj.optDouble("finishCourseCount");
        item.recommendContent = jobj.optString("recommendContent");
        item.recommendDate = jobj.optString("recommendDate");
        // Both icon flags are plain ints read as-is; a missing key gives 0.
        item.showChatIcon = jobj.optInt("showChatIcon");
        item.showPhoneIcon = jobj.optInt("showPhoneIcon");
        item.phone = jobj.optString("phone");
        return item;
    }

}
