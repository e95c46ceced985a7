/*
 * Parses a teacher's comment page into two lists: tag counts from "tagList" and student comments
 * from "courseCommentList". The outer buildFromJson loops over each array in index order and calls
 * the nested type's own builder. Both lists are created up front, so they are empty, never null,
 * when an array is missing.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherDetailCommentListVO extends BaseVO {

	public ArrayList<TagVO> tagvos;
	
	public ArrayList<CommentVO> commentVOs;
	
    /**
     * Nested tag type, separate from the top-level TagVO; it reads "count" rather than "tagCount".
     */
    public static class TagVO extends BaseVO{
    	
    	
		public String tagName;
    	public int count;
    	
    	public static TagVO buildFromJson(JSONObject json){
    		TagVO tagvo = new TagVO();
    		tagvo.tagName = json.optString("tagName");
    		tagvo.count= json.optInt("count");
    		return tagvo;
    	}
    }
    
    public static class CommentVO extends BaseVO{
    	public String studentHeadPic;
    	public long studentID;
    	public double studentScore;
    	public int showMoreBtn;
        public String gradeName;
    	public String studentName;
    	public String  commentContent;
    	public double finishedHourCount;
    	public String school;
    	public String teacherCommentContent;
    	/**
    	 * Not read from JSON; it starts true for each comment and is left for display code to
    	 * change.
    	 */
    	public boolean isShowLine = true;
    	public String appendContent;
    	
    	public static CommentVO buildFromJson(JSONObject json){
    		CommentVO vo = new CommentVO();
    		vo.studentID = json.optLong("studentID");
    		// optDouble without a default gives NaN when "studentScore" is missing, whereas
    		// finishedHourCount below falls back to 0.
    		vo.studentScore = json.optDouble("studentScore");
    		vo.studentHeadPic = json.optString("studentHeadPic");
    		vo.studentName = json.optString("studentName");
    		vo.commentContent = json.optString("commentContent");
    		vo.appendContent = json.optString("appendContent");
    		vo.teacherCommentContent = json.optString("teacherCommentContent");
    		vo.showMoreBtn = json.optInt("showMoreBtn");
    		vo.school = json.optString("school");
    		vo.gradeName = json.optString("gradeName");
    		vo.finishedHourCount = json.optDouble("finishedHourCount",0);
    		return vo;
    	}
    }
    
    /**
     * Needs a non-null json; there is no try block here, so a null argument throws.
     */
    public static TeacherDetailCommentListVO buildFromJson(JSONObject json){
    	TeacherDetailCommentListVO vo = new TeacherDetailCommentListVO();
    	vo.tagvos = new ArrayList<TeacherDetailCommentListVO.TagVO>();
    	JSONArray array  = json.optJSONArray("tagList");
    	if(array!=null){
	    	for(int i= 0;i<array.length();i++){
	    		// Each element is mapped in index order, so list position matches array position.
	    		vo.tagvos.add(TeacherDetailCommentListVO.TagVO.buildFromJson(array.optJSONObject(i)));
	    	}
    	}
    	vo.commentVOs = new ArrayList<TeacherDetailCommentListVO.CommentVO>();
    	JSONArray array1  = json.optJSONArray("courseCommentList");
    	if(array1!=null){
	    	for(int i= 0;i<array1.length();i++){
	    		vo.commentVOs.add(TeacherDetailCommentListVO.CommentVO.buildFromJson(array1.optJSONObject(i)));
	    	}
    	}
    	return vo;
    }
}
