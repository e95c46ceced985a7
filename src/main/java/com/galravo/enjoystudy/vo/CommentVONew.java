/*
 * Maps one comment entry, with its author and an optional quoted comment, from a flat JSON object
 * via buildFromJson. Every key is read with an opt getter, so a missing value becomes 0 or empty
 * text. Any exception, such as the one from a null argument, is printed, and the unfilled object
 * is still returned.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CommentVONew extends BaseVO {

    public long commentID;
    public long contactID;
    public String userHeadPic;
    public String userName;
    public String commentDate;
    public String commentTime;
    public String commentText;

    public int haveQuoteComment;
    public String quoteCommentTitle;
    public String quoteCommentText;

    public static CommentVONew buildFromJson(JSONObject jsonObject){
        CommentVONew commentVONew=new CommentVONew();
        try {
            commentVONew.commentID=jsonObject.optLong("commentID");
            commentVONew.contactID=jsonObject.optLong("contactID");
            commentVONew.userHeadPic=jsonObject.optString("userHeadPic");
            commentVONew.userName=jsonObject.optString("userName");
            commentVONew.commentDate=jsonObject.optString("commentDate");
            commentVONew.commentTime=jsonObject.optString("commentTime");
            commentVONew.commentText=jsonObject.optString("commentText");
            // The two quote texts are read whatever the value of this flag, and each is empty text
            // when absent.
            commentVONew.haveQuoteComment=jsonObject.optInt("haveQuoteComment");
            commentVONew.quoteCommentTitle=jsonObject.optString("quoteCommentTitle");
            commentVONew.quoteCommentText=jsonObject.optString("quoteCommentText");


        }catch (Exception e){
            e.printStackTrace();
        }
        return commentVONew;
    }


}
