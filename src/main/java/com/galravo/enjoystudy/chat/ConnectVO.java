/*
 * Holds one contact entry for chat lists. buildFromJson fills the server-side fields from a JSON
 * object, while the list-display fields (isShowTitle, firstChar, indexof, isCheck) and the search
 * fields (containContent, containType, content) stay at their defaults for other code to set.
 * copyValue builds a separate instance from the same values, so one entry can change without
 * touching the other.
 */
package com.galravo.enjoystudy.chat;

import com.galravo.enjoystudy.vo.BaseVO;

import org.json.JSONObject;

public class ConnectVO extends BaseVO {

	/**
	 * Not set by buildFromJson, but copyValue carries these over, so a copy keeps its list index
	 * and selection state.
	 */
	public int isShowTitle; // 显示当前字母索引

	public String firstChar; // 当前索引

	public int indexof; // 字符所在的索引值

	public boolean isCheck; // 标记是否选中

	public String _id;
	public String headIcon;
	public String nickName;
	public int userType; // 用户类型
	public String identity;

	public String phone;
	public int relatedCourseCount; // 相关课程数量
	public String userGroupNickName; // 用户所在组名称
	public String memoName;
	public String memoNamePY;
	public String contactName;
	public String contactNamePY;
	public String phoneHidden; // 用户隐藏电话

	/**
	 * Also never filled from JSON, though copyValue copies them.
	 */
	public String containContent; // 模糊搜索包含内容
	public int containType; // 模糊搜索包含内容类型
	public String content;

	public boolean isHasRelationCourse = false; // 是否有相关课程
	public boolean isHasTraceRaletion = false; // 是否发送追踪关系
	public String sendHintText; // 发送追踪关系提示语
	public boolean isShowRecommentReal = false; // 是否推荐关系
	public String recommendHintText; // 推荐关系提示
	public boolean isOffline; // 是否离线
	public boolean isAuthened; // 是否认证过

	/**
	 * Only getString("contactID") can throw here, when the key is missing. Because it runs first,
	 * a missing ID leaves every field at its default, and that mostly empty object is still
	 * returned, never null. The opt calls give "" or 0 for absent keys.
	 */
	public static ConnectVO buildFromJson(JSONObject jsonObj) {

		ConnectVO enjooyStudyVO = new ConnectVO();
		try {

			enjooyStudyVO._id = jsonObj.getString("contactID");
			enjooyStudyVO.headIcon = jsonObj.optString("userHeadPic");
			enjooyStudyVO.nickName = jsonObj.optString("userName");
			enjooyStudyVO.userGroupNickName = jsonObj.optString("userGroupNickName");
			enjooyStudyVO.identity = jsonObj.optString("callName");
			enjooyStudyVO.userType = jsonObj.optInt("userType");
			enjooyStudyVO.phone = jsonObj.optString("phone");

			// Numeric flags become booleans by equality with 1: {"haveHisCourse":1} gives true,
			// while 0, 2 or an absent key give false.
			enjooyStudyVO.isHasRelationCourse = jsonObj.optInt("haveHisCourse") == 1;
			enjooyStudyVO.relatedCourseCount = jsonObj.optInt("relatedCourseCount");
			enjooyStudyVO.isHasTraceRaletion = jsonObj.optInt("showSendButton") == 1;
			enjooyStudyVO.sendHintText = jsonObj.optString("sendHintText");
			enjooyStudyVO.recommendHintText = jsonObj.optString("recommendHintText");
			enjooyStudyVO.isShowRecommentReal = jsonObj.optInt("showRecommentButton") == 1;
			enjooyStudyVO.isOffline = jsonObj.optInt("isOffline") == 1;
			enjooyStudyVO.memoName = jsonObj.optString("memoName");
			enjooyStudyVO.memoNamePY = jsonObj.optString("memoNamePY");
			enjooyStudyVO.contactName = jsonObj.optString("contactName");
			enjooyStudyVO.contactNamePY = jsonObj.optString("contactNamePY");
			enjooyStudyVO.phoneHidden = jsonObj.optString("phoneHidden");
			enjooyStudyVO.isAuthened = jsonObj.optInt("isAuthened") == 1;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return enjooyStudyVO;
	}

	/**
	 * Field-by-field copy in which strings are shared references, which is harmless since String
	 * is immutable. A null argument throws NullPointerException.
	 */
	public static ConnectVO copyValue(ConnectVO connectVO) {

		ConnectVO enjooyStudyVO = new ConnectVO();
		enjooyStudyVO._id = connectVO._id;
		enjooyStudyVO.nickName = connectVO.nickName;
		enjooyStudyVO.headIcon = connectVO.headIcon;
		enjooyStudyVO.identity = connectVO.identity;
		enjooyStudyVO.userType = connectVO.userType;
		enjooyStudyVO.phone = connectVO.phone;
		enjooyStudyVO.relatedCourseCount = connectVO.relatedCourseCount;
		enjooyStudyVO.isHasTraceRaletion = connectVO.isHasTraceRaletion;
		enjooyStudyVO.isShowRecommentReal = connectVO.isShowRecommentReal;
		enjooyStudyVO.isHasRelationCourse = connectVO.isHasRelationCourse;
		enjooyStudyVO.userGroupNickName = connectVO.userGroupNickName;

		enjooyStudyVO.isShowTitle = connectVO.isShowTitle;
		enjooyStudyVO.firstChar = connectVO.firstChar;
		enjooyStudyVO.isCheck = connectVO.isCheck;
		enjooyStudyVO.indexof = connectVO.indexof;
		enjooyStudyVO.memoName = connectVO.memoName;
		enjooyStudyVO.memoNamePY = connectVO.memoNamePY;
		enjooyStudyVO.contactName = connectVO.contactName;
		enjooyStudyVO.contactNamePY = connectVO.contactNamePY;
		enjooyStudyVO.phoneHidden = connectVO.phoneHidden;
		enjooyStudyVO.containContent = connectVO.containContent;
		enjooyStudyVO.containType = connectVO.containType;
		enjooyStudyVO.content = connectVO.content;
		enjooyStudyVO.isAuthened = connectVO.isAuthened;
		return enjooyStudyVO;
	}

}
