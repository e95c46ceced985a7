/*
 * Builds one teacher post from JSON: scalar fields, a list of picture strings, liked-by users
 * through UpUserVO.buildFromJson and comments through TeacherDynamicCommentVO.buildFromJson. The
 * two list-view state fields are never set from JSON.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherDynamicVONew extends BaseVO{
	
	//1：文字；2：图文；3：语音；4：视频
	public int type;

	public int isUped;
	
	//老师动态数据结构
    public long   threadID;//老师动态ID
    public String threadDate;// 动态日期
    public long   postTime;// 发布时间
    public String threadTime;// 发布时间
    public String content;// 动态内容
    
    public ArrayList<String> picList;
    public ArrayList<UpUserVO> upUserList;
    public ArrayList<TeacherDynamicCommentVO> commentList;  
    public String picUrl;
    public String summary;   
	public String threadDetailH5Url;
    
    /**
     * -1 means no position has been recorded yet; buildFromJson does not touch it.
     */
    public int expandFirstVisiblePosition = -1;
    public int scrollTop;
	
	/// 构建TeacherDynamicVONew实体
	public static TeacherDynamicVONew  buildFromJson(JSONObject json){
		
		TeacherDynamicVONew teacherDynamicVO = new TeacherDynamicVONew();
		
		teacherDynamicVO.threadID     = json.optLong("threadID");
		teacherDynamicVO.threadDate   = json.optString("threadDate");
		teacherDynamicVO.postTime     = json.optLong("postTime");
		teacherDynamicVO.threadTime   = json.optString("threadTime");
		teacherDynamicVO.content      = json.optString("content");
		
		JSONArray picArray = json.optJSONArray("picList");
		if(picArray!=null){
			// Unlike the two lists below, picList is created only when the array exists, so it
			// stays null for a post with no "picList" key.
			teacherDynamicVO.picList = new ArrayList<String>();
			for(int i=0;i<picArray.length();i++){
				teacherDynamicVO.picList.add(picArray.optString(i));
			}
		}
		teacherDynamicVO.isUped = json.optInt("isUped");
		
		JSONArray upUserArray = json.optJSONArray("upUserList");
		// Created before the check, so it is non-null and empty when "upUserList" is absent.
		teacherDynamicVO.upUserList  = new ArrayList<UpUserVO>();
		if(upUserArray!=null){
		
			for(int i=0;i<upUserArray.length();i++){
				
				teacherDynamicVO.upUserList.add(UpUserVO.buildFromJson((upUserArray.optJSONObject(i))));
			}
		}
		
		JSONArray commentArray = json.optJSONArray("commentList");
		teacherDynamicVO.commentList = new ArrayList<TeacherDynamicCommentVO>();
		if(commentArray!=null){
			for(int j=0;j<commentArray.length();j++){
				teacherDynamicVO.commentList.add(TeacherDynamicCommentVO.buildFromJson(commentArray.optJSONObject(j)));
			}
		}
		teacherDynamicVO.type    = json.optInt("type");
	
		// The JSON keys end in "URL" while the fields end in "Url".
		teacherDynamicVO.picUrl=json.optString("picURL");
		teacherDynamicVO.summary = json.optString("summary");
		teacherDynamicVO.threadDetailH5Url = json.optString("threadDetailH5URL");
		return teacherDynamicVO;
	}
}
