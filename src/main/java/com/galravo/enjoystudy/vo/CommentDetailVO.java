/*
 * Builds a teacher and student comment detail from one of two JSON layouts. buildBeanFromJson
 * reads a flat object whose keys match the fields. buildBeanFromNestedJson pulls the same data out
 * of nested studentComment, teacherInfo and teacherComment objects. Both catch every exception,
 * print it and return the partly filled object, so callers get a non-null result whose later
 * fields may be left at their defaults. tagList stays null unless the source array has at least
 * one element.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailVO extends BaseVO {

    public long teacherID;
    public String teacherName;
    public String teacherHeadPic;

    public int teacherCommentStatus;
    public int studentCommentStatus;

    /**
     * 总分
     */
    public double score;

    /**
     * 学生评论
     */
    public String studentCommentContent;
    public String studentCommentAppendContent;
    /**
     * 老师评论
     */
    public String teacherCommentContent;

    /**
     * Null when the JSON has no tagList array or an empty one, so callers must check it before
     * iterating.
     */
    public ArrayList<String> tagList;

    /**
     * teacherID is read with optInt and then widened to long, so an id outside int range does not
     * come through intact. score becomes NaN when the key is absent, while missing strings become
     * empty text.
     */
    public static CommentDetailVO buildBeanFromJson(JSONObject jsonObject) {
        CommentDetailVO commentDetailVO = new CommentDetailVO();
        try {
            commentDetailVO.teacherID = jsonObject.optInt("teacherID");
            commentDetailVO.teacherName = jsonObject.optString("teacherName");
            commentDetailVO.teacherHeadPic = jsonObject.optString("teacherHeadPic");
            commentDetailVO.teacherCommentStatus = jsonObject.optInt("teacherCommentStatus");
            commentDetailVO.studentCommentStatus = jsonObject.optInt("studentCommentStatus");
            commentDetailVO.score = jsonObject.optDouble("score");
            commentDetailVO.studentCommentContent = jsonObject.optString("studentCommentContent");
            commentDetailVO.studentCommentAppendContent = jsonObject.optString("studentCommentAppendContent");
            commentDetailVO.teacherCommentContent = jsonObject.optString("teacherCommentContent");


            // Each element is read with optString, so the list keeps the array order and holds the
            // text form of any element.
            JSONArray jsonArray = jsonObject.optJSONArray("tagList");
            if (jsonArray != null && jsonArray.length() > 0) {
                commentDetailVO.tagList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    commentDetailVO.tagList.add(jsonArray.optString(i));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentDetailVO;
    }


    /**
     * Reads the nested layout made of the studentComment, teacherInfo and teacherComment objects.
     * teacherID is not read and stays 0. If teacherInfo or teacherComment is missing, reading from it throws.
     * The catch prints the error, and every field after that point keeps its default.
     */
    public static CommentDetailVO buildBeanFromNestedJson(JSONObject jsonObject) {
        CommentDetailVO commentDetailVO = new CommentDetailVO();
        try {

            // With no studentComment, score stays 0.0 and the student texts and tagList stay null,
            // and the method still goes on to read the teacher parts.
            JSONObject studentComment = jsonObject.optJSONObject("studentComment");
            if (studentComment != null) {
            commentDetailVO.score = studentComment.optDouble("commentScore");
            commentDetailVO.studentCommentContent = studentComment.optString("commentContent");
            commentDetailVO.studentCommentAppendContent=studentComment.optString("appendComment");
            JSONArray jsonArray = studentComment.optJSONArray("tagList");
            if (jsonArray != null && jsonArray.length() > 0) {
                commentDetailVO.tagList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    commentDetailVO.tagList.add(jsonArray.optString(i));
                }
            }
            }


            // teacherInfo is read whether or not studentComment is present.
            JSONObject teacherInfo=jsonObject.optJSONObject("teacherInfo");
            commentDetailVO.teacherName=teacherInfo.optString("name");
            commentDetailVO.teacherHeadPic=teacherInfo.optString("headPic");

            // The two status flags sit at the top level, not inside the nested objects.
            commentDetailVO.teacherCommentStatus = jsonObject.optInt("teacherCommentStatus");
            commentDetailVO.studentCommentStatus = jsonObject.optInt("studentCommentStatus");

            JSONObject teacherComment=jsonObject.optJSONObject("teacherComment");
            commentDetailVO.teacherCommentContent=teacherComment.optString("commentContent");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentDetailVO;
    }


}
