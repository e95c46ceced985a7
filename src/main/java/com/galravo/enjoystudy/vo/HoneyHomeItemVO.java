/*
 * Parses one tagged list item from JSON into tag counters, a follow flag and an optional nested
 * thread summary. HoneyHomeItemVO.buildFromJson hands the "threadInfo" object to
 * ThreadInfoVO.buildFromJson, which reads the author, text, picture list and up/comment counts.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoneyHomeItemVO extends BaseVO {
	public long tagID;
	public String tagName;
	public long threadCount;
	public long commentCount;
	public String listName;
	public int isMyFollow;
	public ThreadInfoVO threadInfo;
	
	/**
	 * Reads "threadInfo" through ThreadInfoVO when it is an object, else leaves it null; absent numeric keys become 0.
	 */
	public static HoneyHomeItemVO buildFromJson(JSONObject object){
			HoneyHomeItemVO vo = new HoneyHomeItemVO();
			// The object must be non-null, since every read dereferences it directly. Absent
			// string keys give "" through optString.
			vo.tagID = object.optLong("tagID");
			vo.tagName = object.optString("tagName");
			vo.threadCount = object.optLong("threadCount");
			vo.commentCount = object.optLong("commentCount");
			vo.listName = object.optString("listName");
			vo.isMyFollow = object.optInt("isMyFollow");
			JSONObject threadInfoObject = object.optJSONObject("threadInfo");
			if(threadInfoObject != null){
				vo.threadInfo = ThreadInfoVO.buildFromJson(threadInfoObject);
			}
			return vo;
	}
	
	public static class ThreadInfoVO extends BaseVO {
		public long threadID;
		public long contactID;
		public String userHeadPic;
		public String userName;
		public String callName;
		public String school;
		public String grade;

		public String threadDate;
		public String threadTime;
		public String content;
		public ArrayList<String> picList;

		public long upCount;
		public long commentCount;
		public int isUped;
		
		/**
		 * Called here only with a non-null object. picList is created before the array is read, so
		 * it is empty rather than null when "picList" is missing. Elements are copied in array
		 * order through optString, which turns each one into its string form.
		 */
		public static ThreadInfoVO buildFromJson(JSONObject object){
			 ThreadInfoVO vo = new ThreadInfoVO(); 
			
			 vo.threadID = object.optLong("threadID");
			 vo.contactID = object.optLong("contactID");
			 vo.userHeadPic = object.optString("userHeadPic");
			 vo.userName = object.optString("userName");
			 vo.callName = object.optString("callName");
			 vo.school = object.optString("school");
			 vo.grade = object.optString("grade");
			 vo.threadDate = object.optString("threadDate");
			 vo.threadTime = object.optString("threadTime");
			 vo.content = object.optString("content");
			 vo.picList = new ArrayList<String>();
			 JSONArray array =  object.optJSONArray("picList");
			 if(array != null){
				 for(int i = 0; i < array.length(); i++){
					 vo.picList.add(array.optString(i));
				 }
			 }
			 vo.upCount = object.optLong("upCount");
			 vo.commentCount = object.optLong("commentCount");
			 vo.isUped = object.optInt("isUped");
			 return vo;
		}
	}
}
