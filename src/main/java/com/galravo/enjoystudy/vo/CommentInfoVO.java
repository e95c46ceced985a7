/*
 * Holds one comment record that covers the teacher's feedback, the student's comment and an
 * appended comment. buildFromJson fills it from a flat JSON object whose keys match the field
 * names. A null argument returns an object with every field at its default instead of failing.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CommentInfoVO extends BaseVO {
    private static final long serialVersionUID = 7949423319623324522L;

    public long teacherID;

    public int teacherCommentStatus;

    public String teacherComment;

    public String teacherCommentDate;

    public String teacherCommentTime;

    public int studentCommentStatus;

    public String commentHint;

    public String commentText;

    public double commentScore;

    public double commentScoreShow;

    public String commentDate;

    public String commentTime;

    /**
     * Read as a plain int; buildFromJson neither checks its value nor ties it to appendComment.
     */
    public int allowAppendComment;

    public String appendComment;

    public String appendCommentDate;

    public String appendCommentTime;

    public static CommentInfoVO buildFromJson(JSONObject json) {
        CommentInfoVO vo = new CommentInfoVO();
        // On this early return the strings stay null. A present object with missing keys instead
        // gives empty text, 0 for the ints and NaN for the two score doubles.
        if (json == null) {
            return vo;
        }


        vo.teacherID = json.optLong("teacherID");
        vo.teacherCommentStatus = json.optInt("teacherCommentStatus");
        vo.teacherComment = json.optString("teacherComment");
        vo.teacherCommentDate = json.optString("teacherCommentDate");
        vo.teacherCommentTime = json.optString("teacherCommentTime");
        vo.studentCommentStatus = json.optInt("studentCommentStatus");
        vo.commentHint = json.optString("commentHint");
        vo.commentText = json.optString("commentText");
        vo.commentScore = json.optDouble("commentScore");
        vo.commentScoreShow = json.optDouble("commentScoreShow");
        vo.commentDate = json.optString("commentDate");
        vo.commentTime = json.optString("commentTime");
        vo.allowAppendComment = json.optInt("allowAppendComment");
        vo.appendComment = json.optString("appendComment");
        vo.appendCommentDate = json.optString("appendCommentDate");
        vo.appendCommentTime = json.optString("appendCommentTime");

        return vo;
    }



}
