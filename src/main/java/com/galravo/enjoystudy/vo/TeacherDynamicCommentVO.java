/*
 * Maps one comment on a teacher's post from JSON: ids as longs, user and reply types as ints, text
 * as strings, and a flag plus a name for a quoted comment. Missing keys give 0 or the empty
 * string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class TeacherDynamicCommentVO extends BaseVO{

	public long commentID;
	public long contactId;
	public long userId;
	public long replyUserId;
	public int userType;
	public int replyType;
	public String userName;
	public String commentText;
	public int haveQuoteComment;
	public String quoteCommentUserName;
	public static TeacherDynamicCommentVO buildFromJson(JSONObject json){
		TeacherDynamicCommentVO vo = new TeacherDynamicCommentVO();
		// The key is "contactID" with upper-case ID, while the user ids use "userId"; keys are
		// case-sensitive.
		vo.contactId = json.optLong("contactID");
		vo.userId = json.optLong("userId");
		vo.replyUserId = json.optLong("replyUserId");
		vo.userType = json.optInt("userType");
		vo.replyType = json.optInt("replyType");
		vo.commentID = json.optLong("commentID");
		vo.userName = json.optString("userName");
		vo.commentText = json.optString("commentText");
		vo.haveQuoteComment = json.optInt("haveQuoteComment");
		vo.quoteCommentUserName = json.optString("quoteCommentUserName");
		return vo;
	}
}
