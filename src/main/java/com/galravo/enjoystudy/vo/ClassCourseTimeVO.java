/*
 * Parses one course-session record from server JSON: schedule and status, comment state for both
 * sides, group chat identifiers, teacher details, and the session's students, student comments and
 * videos. buildFromJson reads plain keys with opt methods. It always allocates tagList and
 * studentList, but allocates studentCommentList and videoList only when their keys exist. Only
 * JSONException is caught, ending the parse with the fields read so far, while other runtime
 * exceptions reach the caller. The nested StudentVO parses one entry of studentList.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (课程记录VO)
 */
public class ClassCourseTimeVO extends BaseVO {

	public long classCourseTimeID;
	public long courseID;
	public String courseDate;
	public String courseTitle;
	public String complaintLinkUrl;//申诉课时H5链接
	public String address;
	public String timeRegion;
	public String courseIntro;
	public double courseTimeLen;
	public int orderCount;
	public int status; // 0:不可反馈 1可反馈，待评价 2评价准备中 3已完成 4课程时间反馈中 5已反馈，待确认
	public String statusText;
	public String groupName;
	public String hxGroupID;
	public String subject;
	public int classCourseID;
	public int groupID;
	public long courseDateTimestamp;
	public double studentScore; // 学生评分
	public int teacherCommentStatus; // 老师评价学生状态 0不可评论 1可评论 2已评论
	public String teacherCommentContent; // 老师对课程评价内容
	public int studentCommentStatus; // 学生评价课程状态 0不可评论 1可评论 2已评论 3完成评价
	public String commentStatusText; // 评论状态文字
	public int isExistGroup;
	public int isGroupUser;
	public String studentCommentContent; // 学生对课程评价内容
	public String studentCommentAppendContent; //追评
	public String commentDesc; // 说明
	public int isSigned; // 签到状态 0未签到 1签到
	public long timeClassBegin; // 开课时间
	public long serverTime;
	public long teacherId;
	public String teacherName;
	public String teacherHeadPic;
	public String teacherPhone;
	public ArrayList<StudentVO> studentList;
	public ArrayList<VideoVO> videoList ;
	public List<CommentUser> studentCommentList;
	public int  isCanRefund;
	public int isCommentCourse;
	public String studentHeadPic;
	public String totalVideoTime;
	public int courseRank; // 类型
	public ArrayList<String> tagList;
	public int courseType ; // 上课方式 1 线上 2线上+直播
	public int hasVideo;
	public int showVideoTab;
	public String videoTabTips;

	/**
	 * A null argument is allowed and yields an object holding only Java defaults, with every list
	 * null.
	 */
	public static ClassCourseTimeVO buildFromJson(JSONObject oj) {
		ClassCourseTimeVO vo = new ClassCourseTimeVO();
		if (oj != null) {
			try {
				vo.isCanRefund = oj.optInt("isCanRefund");
				vo.courseID = oj.optLong("courseID");
				vo.classCourseTimeID = oj.optLong("classCourseTimeID");
				vo.classCourseID = oj.optInt("classCourseID");
				vo.courseTitle = oj.optString("courseTitle");
				vo.orderCount = oj.optInt("orderCount");
				vo.address = oj.optString("address");
				vo.courseDate = oj.optString("courseDate");
				vo.timeRegion = oj.optString("timeRegion");
				vo.status = oj.optInt("status");
				vo.statusText = oj.optString("statusText");
				vo.commentStatusText = oj.optString("commentStatusText");
				vo.teacherCommentStatus = oj.optInt("teacherCommentStatus");
				vo.studentCommentStatus = oj.optInt("studentCommentStatus");
				vo.teacherCommentContent = oj.optString("teacherCommentContent");
				vo.studentCommentContent = oj.optString("studentCommentContent");
				vo.studentCommentAppendContent = oj.optString("studentCommentAppendContent");
                // optDouble without a fallback gives NaN when studentScore, or courseTimeLen
                // below, is missing.
                vo.studentScore = oj.optDouble("studentScore");
                // tagList is always non-null, and empty when the key is missing or not an array.
                vo.tagList =new ArrayList<String>();
                JSONArray tags = oj.optJSONArray("tagList");
                if(tags!=null){
                	for (int i = 0; i < tags.length(); i++) {
                		vo.tagList.add(tags.optString(i));
					}
                }
                vo.commentDesc = oj.optString("commentDesc");
                vo.isSigned = oj.optInt("isSigned");
				vo.timeClassBegin = oj.optLong("timeClassBegin");
				vo.serverTime = oj.optLong("serverTime");
				vo.courseTimeLen = oj.optDouble("courseTimeLen");

				// studentList is likewise always allocated, even when the key is absent.
				vo.studentList = new ArrayList<StudentVO>();
				JSONArray studentLists = oj.optJSONArray("studentList");
				if (studentLists != null) {
					for (int i = 0; i < studentLists.length(); i++) {
						// A non-object element gives null from optJSONObject, and
						// StudentVO.buildFromJson then throws NullPointerException; the
						// JSONException catch does not handle that, so it escapes this method.
						vo.studentList.add(StudentVO.buildFromJson(studentLists
								.optJSONObject(i)));
					}
				}

				vo.complaintLinkUrl = oj.optString("complaintLinkUrl");
				vo.courseDateTimestamp = oj.optLong("courseDateTimestamp");
				vo.groupID = oj.optInt("groupID");
				vo.hxGroupID = oj.optString("hxGroupID");
				vo.groupName = oj.optString("groupName");
				vo.isExistGroup = oj.optInt("isExistGroup");
				vo.isGroupUser = oj.optInt("isGroupUser");
				vo.teacherId = oj.optLong("teacherId");
				vo.teacherName = oj.optString("teacherName");
				vo.teacherHeadPic = oj.optString("teacherHeadPic");
				vo.teacherPhone = oj.optString("teacherPhone");
				vo.subject = oj.optString("subject");

				// When present, the value must be an array of objects. A non-array leaves
				// the list empty. A non-object
				// element makes getJSONObject throw JSONException, which ends parsing and leaves
				// isCommentCourse and every video field at their defaults.
				if (oj.has("studentCommentList")) {
					vo.studentCommentList = new ArrayList<CommentUser>();
					JSONArray jsonArray = oj.optJSONArray("studentCommentList");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						vo.studentCommentList.add(CommentUser
								.buildFromJson(jsonArray.getJSONObject(i)));
					}
				}
				vo.isCommentCourse = oj.optInt("isCommentCourse");

				// For the ints, the has() guard changes nothing, since optInt also gives 0; for
				// videoTabTips, totalVideoTime and courseIntro, it means an absent key leaves null
				// rather than an empty string.
				if(oj.has("showVideoTab")){
					vo.showVideoTab = oj.optInt("showVideoTab");
				}
				if(oj.has("hasVideo")){
					vo.hasVideo = oj.optInt("hasVideo");
				}
				if(oj.has("videoTabTips")){
					vo.videoTabTips = oj.optString("videoTabTips");
				}
				if(oj.has("totalVideoTime")){
					vo.totalVideoTime = oj.optString("totalVideoTime");
				}
				if(oj.has("courseRank")){
					vo.courseRank = oj.optInt("courseRank");
				}
				if(oj.has("courseIntro")){
					vo.courseIntro = oj.optString("courseIntro");
				}
				// Like studentCommentList, videoList stays null when the key is absent. A
				// non-object element throws JSONException via getJSONObject, leaving the videos
				// parsed before it in the list.
				if (oj.has("videoList")) {
					vo.videoList = new ArrayList<VideoVO>();
					JSONArray jsonArray = oj.optJSONArray("videoList");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						vo.videoList.add(VideoVO
								.buildFromJson(jsonArray.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return vo;

	}

	/**
	 * Unlike ClassCourseDetailVO.StudentVO, this type reads the id from the userID key and carries
	 * no order dates.
	 */
	public static class StudentVO extends BaseVO {

		public long userID;
		public String headPic;
		public String studentName;

		/**
		 * oj must be non-null, since a null element from the parent loop throws here.
		 */
		public static StudentVO buildFromJson(JSONObject oj) {
			StudentVO vo = new StudentVO();
			vo.userID = oj.optLong("userID");
			vo.headPic = oj.optString("headPic");
			vo.studentName = oj.optString("studentName");
			return vo;
		}
	}

}
