/*
 * Maps one teacher-and-class-course JSON entry onto public fields using opt accessors, so missing
 * keys give 0, empty strings or NaN. jobj must be non-null, since there is no guard or catch.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class RecommentTeacherVO extends BaseVO {


	private static final long serialVersionUID = 1L;

	public long classCourseID	;
    public int level ;
    public long teacherID;
    public String teacherHeadPic   ;
    public int subjectID;
    public String teacherName;
    public String subjectText;
    public String subjectPicUrl;
    public String courseTitle;
    public double price;
    public double discountPrice;
    public String beginTimeText;

    public String subjects;

    public static RecommentTeacherVO buildFromJson(JSONObject jobj) {
        RecommentTeacherVO item = new RecommentTeacherVO();
        item.teacherID   = jobj.optLong("teacherID");
        item.teacherName = jobj.optString("teacherName");
        item.teacherHeadPic = jobj.optString("teacherHeadPic");
        item.subjects = jobj.optString("subjects");
        item.level = jobj.optInt("level");
        item.subjectID = jobj.optInt("subjectID");
        item.subjectText = jobj.optString("subjectText");
        item.subjectPicUrl = jobj.optString("subjectPicUrl");
        item.classCourseID = jobj.optLong("classCourseID");
        item.courseTitle = jobj.optString("courseTitle");
        // price and discountPrice each become NaN when absent; this factory enforces no relation
        // between them.
        item.price = jobj.optDouble("price");
        item.discountPrice = jobj.optDouble("discountPrice");
        // Taken as ready display text; no time parsing happens here.
        item.beginTimeText = jobj.optString("beginTimeText");

        return item;
    }
}
