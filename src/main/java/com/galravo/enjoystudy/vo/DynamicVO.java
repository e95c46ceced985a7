/*
 * Maps one post record between an org.json JSONObject and public fields. The nested comment, user
 * and topic lists are built through the nested types' own parse and serialize helpers.
 * buildFromJsonObject reads server keys into a new instance, and buildFromVO writes the same keys
 * back. copyValue overwrites an existing instance in place from another one, and gives this
 * instance its own copies of nested comments, users and topics, so the two instances don't share
 * those element objects. None of these three methods touches the scroll and position fields,
 * hasPrivilege or isDeleted, so only code outside them sets those values.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicVO extends BaseVO {

	/**
	 * When the server omits a key, scalar fields take the defaults from optInt, optLong and
	 * optString: 0 or the empty string. So 0 also stands for an absent flag in the int fields.
	 */
	public long threadId;
	public int isMyFollow;
	public int isAuthened;
	public String userHeadPic;
	public String userName;
	public int level;
	public String city;
	public int cityId;
	public String subjectName;
	public String grade;
	public String content;
	public long postTime;
	public int isUped;
	public int isPoster;
	public long posterId;
	public int userType;
	public int type;
	public String picUrl;
	public String title;
	public String summary;
	public String threadDetailH5Url;
	public int isBest;						// 是否是本月最佳帖子，0-不是，1-是
	public int isShowBestBtn;				// 是否显示本月最佳按钮，0-不显示，1-显示
	public int isShare;						// 是否已经分享进步币，0-没有，1-已经
	public int isTop;						// 是否置顶帖子，0-不是置顶，1-是置顶
	public List<String> picList;
	public List<CommentVO> commentList;
	public List<UpUserVO> upUserList;
	public List<UpUserVO> bestUserList;
	public List<DynamicTopicVO> topicList;
	public int hasPrivilege; 				//是否有置顶、删除、尊荣榜权限
	public int isDeleted;					//是否已删除, 0-未删除，1-已删除

	public int scrollTop;					//详情页面滚动条距离顶部距离
	public int expandFirstVisiblePosition;	//详情页面第一个可见item Position

	/**
	 * Returns null for a null input; otherwise every scalar field is filled, even when keys are
	 * missing. A list field stays null when its key is absent or not an array. It becomes a new,
	 * possibly empty, list when an array is present, so callers can tell "not sent" from "sent
	 * empty".
	 */
	public static DynamicVO buildFromJsonObject(JSONObject jsonObject) {
		DynamicVO vo = null;
		if (jsonObject != null) {
			vo = new DynamicVO();
			// The JSON keys threadID, cityID, picURL and threadDetailH5URL differ in case from
			// their fields. buildFromVO writes the same spellings, so an object it produces parses
			// back here.
			vo.threadId = jsonObject.optLong("threadID");
			vo.isMyFollow = jsonObject.optInt("isMyFollow");
			vo.isAuthened = jsonObject.optInt("isAuthened");
			vo.userHeadPic = jsonObject.optString("userHeadPic");
			vo.userName = jsonObject.optString("userName");
			vo.level = jsonObject.optInt("level");
			vo.city = jsonObject.optString("city");
			vo.cityId = jsonObject.optInt("cityID");
			vo.subjectName = jsonObject.optString("subjectName");
			vo.grade = jsonObject.optString("grade");
			vo.content = jsonObject.optString("content");
			vo.postTime = jsonObject.optLong("postTime");
			vo.isUped = jsonObject.optInt("isUped");
			vo.isPoster = jsonObject.optInt("isPoster");
			vo.posterId = jsonObject.optLong("posterId");
			vo.userType = jsonObject.optInt("userType");
			vo.type = jsonObject.optInt("type");
			vo.picUrl = jsonObject.optString("picURL");
			vo.title = jsonObject.optString("title");
			vo.summary = jsonObject.optString("summary");
			vo.threadDetailH5Url = jsonObject.optString("threadDetailH5URL");
			vo.isBest = jsonObject.optInt("isBest");
			vo.isShowBestBtn = jsonObject.optInt("isShowBestBtn");
			vo.isShare = jsonObject.optInt("isShare");
			vo.isTop = jsonObject.optInt("isTop");

			JSONArray picListJsonArray = jsonObject
					.optJSONArray("picList");
			if (picListJsonArray != null) {
				vo.picList = new ArrayList<String>();
				int size = picListJsonArray.length();
				for (int i = 0; i < size; i++) {
					String s = picListJsonArray.optString(i);
					// TextUtils.isEmpty is true for null and for length zero, so an array such as
					// ["a", "", "b"] yields a picList of two entries, "a" and "b".
					if (!TextUtils.isEmpty(s)) {
						vo.picList.add(s);
					}
				}
			}

			JSONArray commentListJsonArray = jsonObject
					.optJSONArray("commentList");
			if (commentListJsonArray != null) {
				vo.commentList = new ArrayList<CommentVO>();
				int size = commentListJsonArray.length();
				for (int i = 0; i < size; i++) {
					// optJSONObject returns null for an element that is not an object, and the
					// null check drops whatever comes back null. List positions can therefore
					// shift relative to the JSON array.
					CommentVO commentVO = CommentVO.buildFromJsonObject(commentListJsonArray
							.optJSONObject(i));
					if (commentVO != null) {
						vo.commentList.add(commentVO);
					}
				}
			}

			JSONArray upUserListJsonArray = jsonObject.optJSONArray("upUserList");
			if (upUserListJsonArray != null) {
				vo.upUserList = new ArrayList<UpUserVO>();
				int size = upUserListJsonArray.length();
				for (int i = 0; i < size; i++) {
					UpUserVO upVO = UpUserVO.buildFromJsonObject(upUserListJsonArray.optJSONObject(i));
					if (upVO != null) {
						vo.upUserList.add(upVO);
					}
				}
			}

			// bestUserList goes through the same UpUserVO parser as upUserList, so both lists hold
			// the same element shape and follow the same skip-null rule.
			JSONArray bestUserListJsonArray = jsonObject.optJSONArray("bestUserList");
			if (bestUserListJsonArray != null) {
				vo.bestUserList = new ArrayList<UpUserVO>();
				int size = bestUserListJsonArray.length();
				for (int i = 0; i < size; i++) {
					UpUserVO upVO = UpUserVO.buildFromJsonObject(bestUserListJsonArray.optJSONObject(i));
					if (upVO != null) {
						vo.bestUserList.add(upVO);
					}
				}
			}

			JSONArray topicListJsonArray = jsonObject.optJSONArray("topicList");
			if (topicListJsonArray != null) {
				vo.topicList = new ArrayList<DynamicTopicVO>();
				int size = topicListJsonArray.length();
				for (int i = 0; i < size; i++) {
					// A topic is kept only when DynamicTopicVO.buildFromJsonObject returns
					// non-null.
					DynamicTopicVO dynamicTopicVO = DynamicTopicVO.buildFromJsonObject(topicListJsonArray.optJSONObject(i));
					if (dynamicTopicVO != null) {
						vo.topicList.add(dynamicTopicVO);
					}
				}
			}
		}

		return vo;
	}

	/**
	 * User reference held in both upUserList and bestUserList. Its parse, serialize and copy
	 * methods mirror the outer class's trio and use the keys userId, userName and userType.
	 */
	public static class UpUserVO extends BaseVO {
		public long userId;
		public String userName;
		public int userType;

		public static UpUserVO buildFromJsonObject(JSONObject jsonObject) {
			UpUserVO vo = null;
			if (jsonObject != null) {
				vo = new UpUserVO();
				vo.userId = jsonObject.optLong("userId");
				vo.userName = jsonObject.optString("userName");
				vo.userType = jsonObject.optInt("userType");
			}
			return vo;
		}

		/**
		 * Returns null for a null VO. On a JSONException it prints the stack trace and still
		 * returns the partly filled object.
		 */
		public static JSONObject buildFromVO(UpUserVO vo) {
			JSONObject obj = null;
			if (vo != null) {
				obj = new JSONObject();
				try {
					obj.put("userId", vo.userId);
					obj.put("userName", vo.userName);
					obj.put("userType", vo.userType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}

		public void copyValue(UpUserVO vo) {
			if (vo != null) {
				this.userId = vo.userId;
				this.userName = vo.userName;
				this.userType = vo.userType;
			}
		}
	}

	/**
	 * Comment entry read from and written to the commentList array. Only commentID is spelled in
	 * upper case in JSON; the field is commentId.
	 */
	public static class CommentVO extends BaseVO {
		public long userId;
		public long replyUserId;
		public int userType;
		public int replyType;
		public long commentId;
		public String userName;
		public String commentText;
		public int haveQuoteComment;
		public String quoteCommentUserName;

		public static CommentVO buildFromJsonObject(JSONObject jsonObject) {
			CommentVO vo = null;
			if (jsonObject != null) {
				vo = new CommentVO();
				vo.userId = jsonObject.optLong("userId");
				vo.replyUserId = jsonObject.optLong("replyUserId");
				vo.userType = jsonObject.optInt("userType");
				vo.replyType = jsonObject.optInt("replyType");
				vo.commentId = jsonObject.optLong("commentID");
				vo.userName = jsonObject.optString("userName");
				vo.commentText = jsonObject.optString("commentText");
				vo.haveQuoteComment = jsonObject.optInt("haveQuoteComment");
				vo.quoteCommentUserName = jsonObject.optString("quoteCommentUserName");
			}
			return vo;
		}

		public static JSONObject buildFromVO(CommentVO vo) {
			JSONObject obj = null;
			if (vo != null) {
				obj = new JSONObject();
				try {
					obj.put("userId", vo.userId);
					obj.put("replyUserId", vo.replyUserId);
					obj.put("userType", vo.userType);
					obj.put("replyType", vo.replyType);
					obj.put("commentID", vo.commentId);
					obj.put("userName", vo.userName);
					obj.put("commentText", vo.commentText);
					obj.put("haveQuoteComment", vo.haveQuoteComment);
					obj.put("quoteCommentUserName", vo.quoteCommentUserName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}

		/**
		 * Field-for-field copy that DynamicVO.copyValue uses to give each copied post its own
		 * CommentVO objects. A null source leaves this instance unchanged.
		 */
		public void copyValue(CommentVO vo) {
			if (vo != null) {
				this.userId = vo.userId;
				this.replyUserId = vo.replyUserId;
				this.userType = vo.userType;
				this.replyType = vo.replyType;
				this.commentId = vo.commentId;
				this.userName = vo.userName;
				this.commentText = vo.commentText;
				this.haveQuoteComment = vo.haveQuoteComment;
				this.quoteCommentUserName = vo.quoteCommentUserName;
			}
		}
	}

	/**
	 * 将某一个Dynamic的值赋值给该Dynamic
	 * @param dVO
	 */
	public void copyValue(DynamicVO dVO) {
		// Scalars are overwritten unconditionally, but each list is replaced only when the source
		// list is non-null: if dVO.commentList is null, this instance keeps its old comments. An
		// existing list object is cleared and refilled rather than reassigned, so anything holding
		// a reference to this.picList or the other lists sees the new contents.
		if (dVO != null) {
			this.threadId = dVO.threadId;
			this.isMyFollow = dVO.isMyFollow;
			this.isAuthened = dVO.isAuthened;
			this.userHeadPic = dVO.userHeadPic;
			this.userName = dVO.userName;
			this.level = dVO.level;
			this.city = dVO.city;
			this.cityId = dVO.cityId;
			this.subjectName = dVO.subjectName;
			this.grade = dVO.grade;
			this.content = dVO.content;
			this.postTime = dVO.postTime;
			this.isUped = dVO.isUped;
			this.isPoster = dVO.isPoster;
			this.posterId = dVO.posterId;
			this.userType = dVO.userType;
			this.type = dVO.type;
			this.picUrl = dVO.picUrl;
			this.title = dVO.title;
			this.summary = dVO.summary;
			this.threadDetailH5Url = dVO.threadDetailH5Url;
			this.isBest = dVO.isBest;
			this.isShowBestBtn = dVO.isShowBestBtn;
			this.isShare = dVO.isShare;
			this.isTop = dVO.isTop;

			if(dVO.picList != null){
				if(picList == null){
					picList = new ArrayList<String>();
				}else {
					picList.clear();
				}
				// Strings are added by reference, but the list itself is a separate object from
				// dVO.picList, so later adds or removals on one don't affect the other.
				int size = dVO.picList.size();
				for (int i = 0; i < size; i++) {
					String picStr = dVO.picList.get(i);
					picList.add(picStr);
				}
			}

			if(dVO.commentList != null){
				if(commentList == null) {
					commentList = new ArrayList<CommentVO>();
				}else {
					commentList.clear();
				}
				int size = dVO.commentList.size();
				for (int i = 0; i < size; i++) {
					CommentVO commentVO = dVO.commentList.get(i);
					// Each comment is rebuilt into a fresh CommentVO, so editing a comment in this
					// instance does not change dVO's. A null element in dVO.commentList becomes a
					// CommentVO with default fields, because copyValue ignores a null source.
					CommentVO newCommentVO = new CommentVO();
					newCommentVO.copyValue(commentVO);
					commentList.add(newCommentVO);
				}
			}

			if(dVO.upUserList != null){
				if(upUserList == null) {
					upUserList = new ArrayList<UpUserVO>();
				}else {
					upUserList.clear();
				}
				int size = dVO.upUserList.size();
				for (int i = 0; i < size; i++) {
					UpUserVO upUserVO = dVO.upUserList.get(i);
					UpUserVO newUpUserVO = new UpUserVO();
					newUpUserVO.copyValue(upUserVO);
					upUserList.add(newUpUserVO);
				}
			}

			if(dVO.bestUserList != null){
				if(bestUserList == null) {
					bestUserList = new ArrayList<UpUserVO>();
				}else {
					bestUserList.clear();
				}
				int size = dVO.bestUserList.size();
				for (int i = 0; i < size; i++) {
					UpUserVO bestUserVO = dVO.bestUserList.get(i);
					UpUserVO newBestUserVO = new UpUserVO();
					newBestUserVO.copyValue(bestUserVO);
					bestUserList.add(newBestUserVO);
				}
			}

			if(dVO.topicList != null){
				if(topicList == null) {
					topicList = new ArrayList<DynamicTopicVO>();
					}else {
					topicList.clear();
				}
				int size = dVO.topicList.size();
				for (int i = 0; i < size; i++) {
					DynamicTopicVO dynamicTopicVO = dVO.topicList.get(i);
					DynamicTopicVO newDynamicTopicVO = new DynamicTopicVO();
					newDynamicTopicVO.copyValue(dynamicTopicVO);
					topicList.add(newDynamicTopicVO);
				}
			}
		}
	}

	/**
	 * Returns null for a null VO. Writes the same keys buildFromJsonObject reads, so the result
	 * can be parsed back by it. A JSONException stops the remaining puts, but the partly filled
	 * object is still returned.
	 */
	public static JSONObject buildFromVO(DynamicVO vo) {
		JSONObject obj = null;
		if (vo != null) {
			obj = new JSONObject();
			try {
				obj.put("threadID", vo.threadId);
				obj.put("isMyFollow", vo.isMyFollow);
				obj.put("isAuthened", vo.isAuthened);
				obj.put("userHeadPic", vo.userHeadPic);
				obj.put("userName", vo.userName);
				obj.put("level", vo.level);
				obj.put("city", vo.city);
				obj.put("cityID", vo.cityId);
				obj.put("subjectName", vo.subjectName);
				obj.put("grade", vo.grade);
				obj.put("content", vo.content);
				obj.put("postTime", vo.postTime);
				obj.put("isUped", vo.isUped);
				obj.put("isPoster", vo.isPoster);
				obj.put("posterId", vo.posterId);
				obj.put("userType", vo.userType);
				obj.put("type", vo.type);
				obj.put("picURL", vo.picUrl);
				obj.put("title", vo.title);
				obj.put("summary", vo.summary);
				obj.put("threadDetailH5URL", vo.threadDetailH5Url);
				obj.put("isBest", vo.isBest);
				obj.put("isShowBestBtn", vo.isShowBestBtn);
				obj.put("isShare", vo.isShare);
				obj.put("isTop", vo.isTop);

				JSONArray picListJsonArray = null;
				if (vo.picList != null) {
					picListJsonArray = new JSONArray();
					int size = vo.picList.size();
					for (int i = 0; i < size; i++) {
						String s = vo.picList.get(i);
						picListJsonArray.put(i, s);
					}
				}
				// With a null list the array stays null, and org.json's put with a null value
				// removes the key. The key is then absent, so parsing back leaves that list null
				// rather than empty.
				obj.put("picList", picListJsonArray);

				JSONArray commentListJsonArray = null;
				if (vo.commentList != null) {
					commentListJsonArray = new JSONArray();
					int size = vo.commentList.size();
					for (int i = 0; i < size; i++) {
						CommentVO commentVO = vo.commentList.get(i);
						// For a null CommentVO element, buildFromVO returns null and that null is
						// stored at the index. On parsing back, optJSONObject returns null there
						// and the entry is dropped.
						commentListJsonArray.put(i, CommentVO.buildFromVO(commentVO));
					}
				}
				obj.put("commentList", commentListJsonArray);

				JSONArray upUserListJsonArray = null;
				if (vo.upUserList != null) {
					upUserListJsonArray = new JSONArray();
					int size = vo.upUserList.size();
					for (int i = 0; i < size; i++) {
						UpUserVO upVO = vo.upUserList.get(i);
						upUserListJsonArray.put(i, UpUserVO.buildFromVO(upVO));
					}
				}
				obj.put("upUserList", upUserListJsonArray);

				JSONArray bestUserListJsonArray = null;
				if (vo.bestUserList != null) {
					bestUserListJsonArray = new JSONArray();
					int size = vo.bestUserList.size();
					for (int i = 0; i < size; i++) {
						UpUserVO upVO = vo.bestUserList.get(i);
						bestUserListJsonArray.put(i, UpUserVO.buildFromVO(upVO));
					}
				}
				obj.put("bestUserList", bestUserListJsonArray);

				JSONArray topicListJsonArray = null;
				if (vo.topicList != null) {
					topicListJsonArray = new JSONArray();
					int size = vo.topicList.size();
					for (int i = 0; i < size; i++) {
						DynamicTopicVO dynamicTopicVO = vo.topicList.get(i);
						topicListJsonArray.put(i, DynamicTopicVO.buildFromVO(dynamicTopicVO));
					}
				}
				obj.put("topicList", topicListJsonArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
}
