/*
 * Maps one pending course-comment entry from JSON into public fields, and buildFromJson is the
 * single way data gets in.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 待互评课程列表 求师互评: 1 求师课程评论, 2 求师课程未评论, 3 主动约课老师未评论, 4 主动约课学生未评论
 * 
 * 授课评论: 5 授课课程老师未评论, 6 授课老师已评论, 7 授课学生未评论
 * 
 */
public class MutualCommentVO extends BaseVO {

    private static final long serialVersionUID = -2536513843574986202L;

    public int type;
    public int status;
    public long courseID;
    public String courseTitle;
    public String statusText;
    public String timeRegion;
    public String teacherID;
    public String teacherHeadPic;
    public String teacherName;
    public String grade;
    public String subject;
    public String courseDate;

    /**
     * Expects a non-null object; absent keys give 0 or empty strings. courseDate comes from the
     * caller rather than from the object, so entries built with the same argument share one date.
     */
    public static MutualCommentVO buildFromJson(JSONObject object, String courseDate) {
        MutualCommentVO mutualCommentVO = new MutualCommentVO();
        mutualCommentVO.type = object.optInt("type");
        mutualCommentVO.status = object.optInt("status");
        mutualCommentVO.courseID = object.optLong("courseID");
        mutualCommentVO.teacherID = object.optString("teacherID");
        mutualCommentVO.courseTitle = object.optString("courseTitle");
        mutualCommentVO.statusText = object.optString("statusText");
        mutualCommentVO.timeRegion = object.optString("timeRegion");
        mutualCommentVO.teacherHeadPic = object.optString("teacherHeadPic");
        mutualCommentVO.teacherName = object.optString("teacherName");
        mutualCommentVO.grade = object.optString("grade");
        mutualCommentVO.subject = object.optString("subject");
        // Whatever the caller passes, including null, is stored as given.
        mutualCommentVO.courseDate = courseDate;
        return mutualCommentVO;
    }

}
