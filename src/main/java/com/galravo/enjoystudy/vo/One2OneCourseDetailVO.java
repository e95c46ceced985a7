/*
 * Parses a one-to-one course detail: location, schedule, teacher and student data, comment states
 * and refund reasons. buildFromjson is the single entry point. It reads flat keys plus two arrays:
 * tagList of strings and refundReasons built into RefundVO items.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约课请求，老师的回复类
 * 
 */
public class One2OneCourseDetailVO extends BaseVO {

    private static final long serialVersionUID = 2523509164052003260L;
    /**
     * Latitude and longitude are kept as the strings sent, not parsed into numbers.
     */
    public String lat;
    public String lng;
    public String studentHeadPic;
    public long courseID;
    public String grade;
    public String subject;
    public String address;
    public String courseDate;
    public long courseDateTimestamp;
    public long serverTime;
    public double courseTimeLen;

    // 该字段为0的时候 都时候 不用考虑courseDateTimestamp跟 serverTime
    public long timeClassBegin;

    /**
     * Read as an int flag from isCanRefund; 0 when the key is absent.
     */
    public int isCanRefund;

    public String timeRegion;
    public long teacherID;
    public String teacherName;
    public String teacherPhone;
    public String teacherHeadPic;
    public int status;
    public String statusText;
    public String commentStatusText;
    public int teacherCommentStatus;
    public String teacherCommentContent;
    public int studentCommentStatus;
    public String studentCommentContent;
    public String studentCommentAppendContent;
    public String cancelConfirmText;
    public double studentScore;
    /**
     * Never null after parsing: it is an empty list when tagList is missing.
     */
    public ArrayList<String> tagList;
    public String commentDesc;
    public String complaintLinkUrl;
    public String studentName;

    /**
     * Null when refundReasons is missing or empty, so a null check is needed before use, not only
     * a size check.
     */
    public List<RefundVO> refundReasons;

    /**
     * 取消确认文案
     */
    public String cancelConfirmText2;

    public int isCommentCourse;

    /**
     * A null object yields an instance with all defaults rather than null. Missing numeric keys
     * give 0, except studentScore and courseTimeLen, which optDouble sets to NaN.
     */
    public static One2OneCourseDetailVO buildFromjson(JSONObject object) {
        One2OneCourseDetailVO object1v1 = new One2OneCourseDetailVO();
        if (object != null) {
            object1v1.isCanRefund = object.optInt("isCanRefund");
            object1v1.lat = object.optString("lat");
            object1v1.lng = object.optString("lng");
            object1v1.studentHeadPic = object.optString("studentHeadPic");
            object1v1.courseID = object.optLong("courseID");
            object1v1.grade = object.optString("grade");
            object1v1.subject = object.optString("subject");
            object1v1.address = object.optString("address");
            object1v1.courseDate = object.optString("courseDate");
            object1v1.courseDateTimestamp = object.optLong("courseDateTimestamp");
            object1v1.timeRegion = object.optString("timeRegion");

            object1v1.teacherID = object.optLong("teacherID");
            object1v1.teacherName = object.optString("teacherName");
            object1v1.teacherPhone = object.optString("teacherPhone");
            object1v1.teacherHeadPic = object.optString("teacherHeadPic");
            object1v1.cancelConfirmText = object.optString("cancelConfirmText");
            object1v1.statusText = object.optString("statusText");
            object1v1.commentStatusText = object.optString("commentStatusText");
            object1v1.status = object.optInt("status");
            object1v1.teacherCommentStatus = object.optInt("teacherCommentStatus");
            object1v1.studentCommentStatus = object.optInt("studentCommentStatus");
            object1v1.teacherCommentContent = object.optString("teacherCommentContent");
            object1v1.studentCommentContent = object.optString("studentCommentContent");
            object1v1.studentCommentAppendContent = object.optString("studentCommentAppendContent");
            object1v1.studentScore = object.optDouble("studentScore");

            // The list is created before the array check so it exists even when tagList is
            // missing; non-string elements are turned into strings by optString.
            object1v1.tagList = new ArrayList<String>();
            JSONArray jsonArray = object.optJSONArray("tagList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    object1v1.tagList.add(jsonArray.optString(i));
                }
            }
            object1v1.commentDesc = object.optString("commentDesc");
            object1v1.timeClassBegin = object.optLong("timeClassBegin");

            object1v1.serverTime = object.optLong("serverTime");
            // Kept as a double, so a fractional length such as 1.5 survives parsing.
            object1v1.courseTimeLen = object.optDouble("courseTimeLen");

            object1v1.complaintLinkUrl = object.optString("complaintLinkUrl");
            object1v1.studentName = object.optString("studentName");


            // 取消原因list
            JSONArray jsonArrayReason = object.optJSONArray("refundReasons");
            if (jsonArrayReason != null && jsonArrayReason.length() > 0) {
                object1v1.refundReasons = new ArrayList<RefundVO>();
                // Each reason keeps only reasonID and reasonText, in the order of the array.
                for (int i = 0; i < jsonArrayReason.length(); i++) {
                    JSONObject newObject = jsonArrayReason.optJSONObject(i);
                    RefundVO refundVO = new RefundVO();
                    refundVO.reasonID = newObject.optInt("reasonID");
                    refundVO.reasonText = newObject.optString("reasonText");
                    object1v1.refundReasons.add(refundVO);
                }
            }

            object1v1.cancelConfirmText2 = object.optString("cancelConfirmText2");
            object1v1.isCommentCourse = object.optInt("isCommentCourse");
        }
        return object1v1;
    }

}
