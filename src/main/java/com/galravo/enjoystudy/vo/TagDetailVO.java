/*
 * Parses a tag's detail page into counters and flags from the top level, plus a thread list whose
 * items are each built by TeacherDetailVO.TeacherDynamicVO.buildFromJson. Any exception is
 * printed, and the partly filled object is still returned.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc: 标签详情vo
  */
public class TagDetailVO extends BaseVO{
    
    public int           isMore;
	public String        tagName;
	public int           threadCount;
	public int           commentCount;
	public int           isShowHead;
	public int           isAllowPost;
	public ArrayList<TeacherDetailVO.TeacherDynamicVO> threadList;
	
	public static TagDetailVO buildFromJson(JSONObject json){
		
		
		TagDetailVO tagDetailVO =  new TagDetailVO();
		
		try {
			
			tagDetailVO.isMore    =  json.optInt("isMore");
			tagDetailVO.tagName   = json.optString("tagName");
			tagDetailVO.threadCount = json.optInt("threadCount");
			tagDetailVO.commentCount = json.optInt("commentCount");
			tagDetailVO.isShowHead   = json.optInt("isShowHead");
			tagDetailVO.isAllowPost   = json.optInt("isAllowPost");
			// The list is created before the array is read, so it is empty, not null, when
			// "threadList" is absent; a null json fails before this line and leaves the list null.
			tagDetailVO.threadList   = new ArrayList<TeacherDetailVO.TeacherDynamicVO>();
			
			JSONArray tagArray = json.optJSONArray("threadList");
			if(tagArray!=null){
			    for(int i=0;i<tagArray.length();i++){
			        // optJSONObject gives null for an element that is not an object, and that null
			        // is passed on unchanged.
			        tagDetailVO.threadList.add(TeacherDetailVO.TeacherDynamicVO.buildFromJson((tagArray.optJSONObject(i))));
			    }
			    
			    
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagDetailVO;
	}
}
