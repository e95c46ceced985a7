/*
 * Holds the home page data and fills it from one JSON object in buildFromJson. That method walks
 * the top-level keys in turn: the banner, subject, topic, teacher-thread and student-thread
 * arrays, then the six link entries, each parsed by the matching nested static builder. Each list
 * field is created on first use, then cleared and refilled, so parsing again on the same instance
 * replaces the old entries rather than appending to them. The nested list builders return a
 * default object for null input, while FindTeacherVO returns null, so link fields can be null but
 * subject, topic and thread entries cannot.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页老师列表
 */
public class HomeTeacherVO extends BaseVO {
	public List<SubjectAdverVO> bannerList;
	public List<SubjectVO> subjectList;
	public FindTeacherVO findTeacher;
	public FindTeacherVO oneToOne;
	public FindTeacherVO classCourse;
	
	/**积分商城、转盘抽奖、商城*/
	public FindTeacherVO pointsShop;
	public FindTeacherVO lottery;
	public FindTeacherVO tShirt;
	
	/**
	 * Starts true and keeps that value until buildFromJson recomputes it from the three shop
	 * entries.
	 */
	public boolean isShowShop = true;
	
	public List<TopicVO> topicList;
	public List<TeacherThreadVO> teacherThreadList ;
	public List<StudentThreadVO> studentThreadList;
	
	public void buildFromJson(JSONObject object) {
		/**
		 * 处理banner列表
		 */
		JSONArray jsonArray = object.optJSONArray("bannerList");
		// The list is created lazily and then cleared rather than reassigned, so any code already
		// holding this list object sees the new contents after a re-parse.
		if (bannerList == null) {
			bannerList = new ArrayList<SubjectAdverVO>();
		}
		bannerList.clear();
		
		// A missing or non-array key leaves the list empty. Each element goes to
		// SubjectAdverVO.buildFromJson, and optJSONObject passes null for an element that is not
		// an object.
		if (jsonArray != null && jsonArray.length() > 0) {
			final int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				SubjectAdverVO adverVO = SubjectAdverVO
						.buildFromJson(jsonArray.optJSONObject(i));
				bannerList.add(adverVO);
			}
		}
		/**
		 * 处理科目列表
		 */
		JSONArray jsonSubjectArray = object.optJSONArray("subjectList");
		if (subjectList == null) {
			subjectList = new ArrayList<SubjectVO>();
		}
		
		subjectList.clear();
		if (jsonSubjectArray != null && jsonSubjectArray.length() > 0) {
			final int length = jsonSubjectArray.length();
			for (int i = 0; i < length; i++) {
				// SubjectVO.buildFromJson returns a default entry for a non-object element, so the
				// list size matches the JSON array length.
				SubjectVO subjectVO = SubjectVO
						.buildFromJson(jsonSubjectArray.optJSONObject(i));
				subjectList.add(subjectVO);
			}
		}
		/**
		 * 处理findTeacher JSONObject
		 */
	
		findTeacher = FindTeacherVO.buildFromJson(object
				.optJSONObject("findTeacher"));
		// These link fields become null when their key is absent or not an object, because
		// FindTeacherVO.buildFromJson returns null for null input, so readers must null-check
		// them.
		oneToOne = FindTeacherVO.buildFromJson(object
				.optJSONObject("oneToOne"));
		classCourse = FindTeacherVO.buildFromJson(object
				.optJSONObject("classCourse"));
		
		/**
		 * 处理话题列表
		 */
		JSONArray topicArray = object.optJSONArray("topicList");
		if (topicList == null) {
			topicList = new ArrayList<HomeTeacherVO.TopicVO>();
		}
		
		topicList.clear();
		if (topicArray != null && topicArray.length() > 0) {
			final int length = topicArray.length();
			for (int i = 0; i < length; i++) {
				TopicVO topicVO = TopicVO
						.buildFromJson(topicArray.optJSONObject(i));
				topicList.add(topicVO);
			}
		}
		
		

		// Same reuse-and-clear pattern as the lists above; TeacherThreadVO.buildFromJson turns a
		// non-object element into an entry with zero ids and null strings.
		JSONArray teacherThreadArray = object.optJSONArray("teacherThreadList");
		if (teacherThreadList == null) {
			teacherThreadList = new ArrayList<HomeTeacherVO.TeacherThreadVO>();
		}
		
		teacherThreadList.clear();
		if (teacherThreadArray != null && teacherThreadArray.length() > 0) {
			final int length = teacherThreadArray.length();
			for (int i = 0; i < length; i++) {
				TeacherThreadVO teacherThreadVO = TeacherThreadVO
						.buildFromJson(teacherThreadArray.optJSONObject(i));
				teacherThreadList.add(teacherThreadVO);
			}
		}

		JSONArray studentThreadArray = object.optJSONArray("studentThreadList");
		if (studentThreadList == null) {
			studentThreadList = new ArrayList<HomeTeacherVO.StudentThreadVO>();
		}
		
		studentThreadList.clear();
		if (studentThreadArray != null && studentThreadArray.length() > 0) {
			final int length = studentThreadArray.length();
			for (int i = 0; i < length; i++) {
				StudentThreadVO studentThreadVO = StudentThreadVO
						.buildFromJson(studentThreadArray.optJSONObject(i));
				studentThreadList.add(studentThreadVO);
			}
		}
		/**
		 * 商城入口，三项都有时才显示
		 */
		pointsShop = FindTeacherVO.buildFromJson(object.optJSONObject("pointsShop"));
		lottery = FindTeacherVO.buildFromJson(object.optJSONObject("lottery"));
		tShirt = FindTeacherVO.buildFromJson(object.optJSONObject("tShirt"));
		
		// Worked example: if pointsShop and lottery are objects but the "tShirt" key is missing,
		// tShirt is null and isShowShop becomes false.
		if(pointsShop != null && lottery !=null && tShirt!= null){
			isShowShop = true;
		}else{
			isShowShop = false;
		}
	}
	
	
	/**
	 * 学生说
	 */
	public static class StudentThreadVO extends BaseVO{
		public int type;
		public long threadID;
		public long studentId;
		public String studentName;
		public String headPic;
		public String picURL;
		public String threadDetailH5URL;
		public String content;
		public int isUped;
		public long upCount;
		
		
		/**
		 * A null object yields ids and counts of 0 and null strings. Otherwise string keys fall
		 * back to "" and numeric keys fall back to 0.
		 */
		public static StudentThreadVO buildFromJson(JSONObject object) {
			StudentThreadVO vo = new StudentThreadVO();
			if (object == null) return vo;
			vo.type = object.optInt("type");
			vo.threadID = object.optLong("threadID");
			vo.studentId = object.optLong("studentId");
			vo.studentName = object.optString("studentName","");
			vo.headPic = object.optString("headPic","");
			vo.picURL = object.optString("picURL","");
			vo.threadDetailH5URL = object.optString("threadDetailH5URL","");
			vo.content = object.optString("content","");
			vo.isUped = object.optInt("isUped");
			vo.upCount = object.optLong("upCount");
			return vo;
		}
	}
	
	/**
	 * 老师说
	 */
	public static class TeacherThreadVO  extends BaseVO{
		public int type;
		public long threadID;
		public long teacherId;
		public String teacherName;
		public String headPic;
		public String picURL;
		public String threadDetailH5URL;
		public String content;
		public int isUped;
		public long upCount;
		
		public static TeacherThreadVO buildFromJson(JSONObject object) {
			TeacherThreadVO vo = new TeacherThreadVO();
			if (object == null) return vo;
			vo.type = object.optInt("type");
			vo.threadID = object.optLong("threadID");
			vo.teacherId = object.optLong("teacherId");
			vo.teacherName = object.optString("teacherName","");
			vo.headPic = object.optString("headPic","");
			vo.picURL = object.optString("picURL","");
			vo.threadDetailH5URL = object.optString("threadDetailH5URL","");
			vo.content = object.optString("content","");
			vo.isUped = object.optInt("isUped");
			vo.upCount = object.optLong("upCount");
			return vo;
		}
	}
	
	/**
	 * 老师话题
	 */
	public static class TopicVO extends BaseVO {
		public long topicId;
		public String name;
		public String intro;
		public String imageURL;
		public long viewCount; /* 浏览人数 */
		public long commentCount; /* 评论人数 */
		
		/**
		 * A null object gives topicId, viewCount and commentCount of 0 with null strings, not a
		 * null result.
		 */
		public static TopicVO buildFromJson(JSONObject object) {
			TopicVO vo = new TopicVO();
			if (object != null) {
				vo.topicId = object.optLong("topicId");
				vo.name = object.optString("name","");
				vo.intro = object.optString("intro","");
				vo.imageURL = object.optString("imageURL","");
				vo.viewCount = object.optLong("viewCount");
				vo.commentCount = object.optLong("commentCount");
			}
			return vo;
		}
	}

	/**
	 * 底部找老师、一对一课程、班课VO
	 */
	public static class FindTeacherVO extends BaseVO {
		public String title;
		public String subTitle;
		public String imgUrl;
		public int linkType;
		public String linkUrl;

		/**
		 * Unlike the other nested builders, this one returns null rather than an empty object for
		 * null input, and HomeTeacherVO uses that null to mark an entry as absent.
		 */
		public static FindTeacherVO buildFromJson(JSONObject object) {
			FindTeacherVO vo = null;
			if (object != null) {
				vo = new FindTeacherVO();
				vo.title = object.optString("title","");
				vo.subTitle = object.optString("subTitle","");
				vo.imgUrl = object.optString("imgUrl","");
				vo.linkType = object.optInt("linkType");
				vo.linkUrl = object.optString("linkUrl","");
			}
			return vo;
		}
	}

	/**
	 * 科目VO
	 */
	public static class SubjectVO extends BaseVO {
		public int subjectId;
		public String subjectName;
		public String imgUrl;

		/**
		 * A null object yields subjectId 0 with null name and image; the strings use optString
		 * without an explicit fallback.
		 */
		public static SubjectVO buildFromJson(JSONObject object) {
			SubjectVO vo = new SubjectVO();
			if (object != null) {
				vo.subjectId = object.optInt("subjectId");
				vo.subjectName = object.optString("subjectName");
				vo.imgUrl = object.optString("imgUrl");
			}
			return vo;
		}
	}
}
