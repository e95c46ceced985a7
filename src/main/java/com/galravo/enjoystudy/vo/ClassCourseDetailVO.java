/*
 * Turns a class-course detail JSON object from the server into one flat object for display. It
 * covers schedule entries, enrolled students, pictures, comment state, pricing and discount data,
 * and location. buildFromJson reads every key with opt methods and guards optional keys with
 * has(). It builds each list only when its array is present and non-empty, so absent lists stay
 * null. The whole parse sits in one catch-all block, so a failure part-way returns the object
 * filled only up to that point. The nested StudentVO parses one enrolled student.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringUtil;

public class ClassCourseDetailVO extends BaseVO {
    private static final long serialVersionUID = 3282130094145606006L;

    public String courseTitle;
    public String teacherName;
    public int courseTimeNum;
    public int remainCourseTimeNum;
    public double remainHourCount;
    public int maxCount;
    public int orderCount;
    public String address;
    public String classroomName;
    public String storeName;
    public long storeID;
    public double price;
    public double remainAmount;
    public String intro;
    public String gradeIds;
    public String gradeNames;
    public String subjectName;
    public int classCourseStatus;
    public String classCourseStatusText;
    public double hourCount;
    public long classCourseID;
    public long teacherId;
    /**
     * These three lists stay null when their arrays are absent or empty, so callers must check for
     * null before iterating.
     */
    public List<CourseTimeVO> courseTimeVOs;
    public List<StudentVO> studentList;
    public ArrayList<String> picList;
    public String status;

    public int teacherCommentStatus;	//老师评价学生状态 0不可评论 1可评论 2已评论
    public int studentCommentStatus;	//学生评价课程状态 0不可评论 1可评论 2已评论
    public String teacherCommentContent;	//老师对课程评价内容
    public String studentCommentContent;	//学生对课程评价内容
    public String studentCommentAppendContent;//增加追评
    public double studentScore;	//学生评分
    public String commentDesc;	//评论说明文字，text
    public int isSigned;   //签到状态 0未签到 1签到
    public long timeClassBegin; //开课时间
    public long serverTime;
    public double courseTimeLen; // 课程时长
    public double discount ; // 免费时长
    public double discountremainAmount ; // 优惠价额
    public double discountPrice ; // 优惠价
    public String discountPriceText ; // 优惠价文案
    public ArrayList<String> tagList ;// 1首次免费，2晚到免费，3课流客退
    public int classCourseType ; // 上课方式 1 线上 2线上+直播
    public String classCourseTypeName ; // 上课方式文本
    public String addressImageURL ; // 上课地址图片
    public String lng ;
    public String lat ;

    public static ClassCourseDetailVO buildFromJson(JSONObject oj) {
        ClassCourseDetailVO classCourseDetailVO = new ClassCourseDetailVO();
        // A catch of Exception wraps every step, so any runtime failure, such as a null array
        // element below, ends parsing quietly and the partly filled object is still returned.
        try {
            classCourseDetailVO.classCourseID = oj.optLong("classCourseID");
            classCourseDetailVO.courseTitle = oj.optString("courseTitle");
            classCourseDetailVO.teacherName = oj.optString("teacherName");
            classCourseDetailVO.courseTimeNum = oj.optInt("courseTimeNum");
            classCourseDetailVO.remainCourseTimeNum = oj.optInt("remainCourseTimeNum");
            // optDouble without a fallback yields NaN for a missing key, so remainHourCount,
            // price, remainAmount and hourCount read NaN rather than 0 when the server omits them.
            classCourseDetailVO.remainHourCount = oj.optDouble("remainHourCount");
            classCourseDetailVO.address = oj.optString("address");
            // Guarded string fields stay null when the key is absent, whereas unguarded ones such
            // as address get an empty string from optString; code reading them must allow for
            // null.
            if (oj.has("storeName")) {
                classCourseDetailVO.storeName = oj.optString("storeName");
            }
            if (oj.has("classroomName")) {
                classCourseDetailVO.classroomName = oj.optString("classroomName");
            }
            if (oj.has("storeID")) {
                classCourseDetailVO.storeID = oj.optLong("storeID");
            }
            classCourseDetailVO.maxCount = oj.optInt("maxCount");
            classCourseDetailVO.orderCount = oj.optInt("orderCount");
            classCourseDetailVO.price = oj.optDouble("price");
            classCourseDetailVO.remainAmount =oj.optDouble("remainAmount");
            classCourseDetailVO.intro = oj.optString("intro");
            classCourseDetailVO.gradeIds = oj.optString("gradeIds");
            classCourseDetailVO.gradeNames = oj.optString("gradeNames");
            classCourseDetailVO.subjectName = oj.optString("subjectName");
            classCourseDetailVO.classCourseStatus = oj.optInt("classCourseStatus");
            classCourseDetailVO.classCourseStatusText = oj.optString("classCourseStatusText");
            classCourseDetailVO.hourCount = oj.optDouble("hourCount");
            classCourseDetailVO.teacherId = oj.optLong("teacherId");
            if (oj.has("status")) {
                classCourseDetailVO.status = oj.optString("status");
            }

            JSONArray courseTimeJsonArray = oj.optJSONArray("courseTimeList");

            // An empty array is treated like a missing one, leaving courseTimeVOs null rather than
            // an empty list.
            if (courseTimeJsonArray != null && courseTimeJsonArray.length() > 0) {
                classCourseDetailVO.courseTimeVOs = new ArrayList<CourseTimeVO>();
                for (int i = 0; i < courseTimeJsonArray.length(); i++) {
                    classCourseDetailVO.courseTimeVOs.add(CourseTimeVO.buildBeanFromJson(courseTimeJsonArray.optJSONObject(i)));
                }
            }

            JSONArray studentListJsonArray = oj.optJSONArray("studentList");
            if (studentListJsonArray != null && studentListJsonArray.length() > 0) {
                classCourseDetailVO.studentList = new ArrayList<StudentVO>();
                for (int i = 0; i < studentListJsonArray.length(); i++) {
                    // optJSONObject returns null for a non-object element, and bulidFromJson then
                    // throws on it. The outer catch stops parsing there, so picList and every
                    // comment, time, discount and location field after it keep their defaults.
                    classCourseDetailVO.studentList.add(StudentVO.bulidFromJson(studentListJsonArray.optJSONObject(i)));
                }
            }

            JSONArray picListJsonArray = oj.optJSONArray("picList");
            if (picListJsonArray != null && picListJsonArray.length() > 0) {
                classCourseDetailVO.picList = new ArrayList<String>();
                for (int i = 0; i < picListJsonArray.length(); i++) {
                	// Entries that fail StringUtil.isNotEmpty are skipped, so picList may hold
                	// fewer items than the array, and can even be allocated yet stay empty.
                	if(StringUtil.isNotEmpty(picListJsonArray.optString(i))){
                		classCourseDetailVO.picList.add(picListJsonArray.optString(i));
                	}
                }
            }

            // From here on, each field is read only when its key exists, so absent numbers keep 0
            // and absent strings keep null.
            if (oj.has("teacherCommentStatus")){
            	classCourseDetailVO.teacherCommentStatus =  oj.optInt("teacherCommentStatus");
            }
            if (oj.has("studentCommentStatus")){
            	classCourseDetailVO.studentCommentStatus = oj.optInt("studentCommentStatus");
            }
            if (oj.has("teacherCommentContent")){
            	classCourseDetailVO.teacherCommentContent = oj.optString("teacherCommentContent");
            }
            if (oj.has("studentCommentContent")){
            	classCourseDetailVO.studentCommentContent = oj.optString("studentCommentContent");
            }
            if (oj.has("studentCommentAppendContent")){
            	classCourseDetailVO.studentCommentAppendContent = oj.optString("studentCommentAppendContent");
            }
            // Because of the has() guard, a missing studentScore stays 0.0 instead of the NaN an
            // unguarded optDouble would give.
            if (oj.has("studentScore")){
                classCourseDetailVO.studentScore = oj.optDouble("studentScore");
            }
            if (oj.has("commentDesc")){
                classCourseDetailVO.commentDesc = oj.optString("commentDesc");
            }
            if (oj.has("isSigned")){
                classCourseDetailVO.isSigned = oj.optInt("isSigned");
            }
            if (oj.has("timeClassBegin")){
                classCourseDetailVO.timeClassBegin = oj.optLong("timeClassBegin");
            }
            if (oj.has("serverTime")){
                classCourseDetailVO.serverTime = oj.optLong("serverTime");
            }
            if (oj.has("courseTimeLen")){
                // The explicit fallback 0 applies when the value is present but not numeric: for
                // example, "abc" gives 0 here, while the same value under discount would give NaN.
                classCourseDetailVO.courseTimeLen = oj.optDouble("courseTimeLen", 0);
            }
            if (oj.has("discount")){
                classCourseDetailVO.discount = oj.optDouble("discount");
            }
            if (oj.has("discountPrice")){
                classCourseDetailVO.discountPrice = oj.optDouble("discountPrice");
            }
            if (oj.has("discountPriceText")){
                classCourseDetailVO.discountPriceText = oj.optString("discountPriceText");
            }
            // The JSON key is discountRemainAmount while the field is spelled
            // discountremainAmount; renaming either side breaks this mapping.
            if (oj.has("discountRemainAmount")){
                classCourseDetailVO.discountremainAmount = oj.optDouble("discountRemainAmount");
            }
            // tagList is allocated only for a non-empty array, and each element is stored as text
            // via optString, numbers included.
            if (oj.has("tagList")){
                JSONArray folderJsonArray = oj.optJSONArray("tagList");
                if (folderJsonArray != null && folderJsonArray.length() > 0) {
                    classCourseDetailVO.tagList = new ArrayList<String>();
                    for (int i = 0; i < folderJsonArray.length(); i++) {
                        classCourseDetailVO.tagList.add(folderJsonArray.optString(i));
                    }
                }
            }
            if (oj.has("classCourseType")){
                classCourseDetailVO.classCourseType = oj.optInt("classCourseType");
            }
            if (oj.has("classCourseTypeName")){
                classCourseDetailVO.classCourseTypeName = oj.optString("classCourseTypeName");
            }
            if (oj.has("addressImageURL")){
                classCourseDetailVO.addressImageURL = oj.optString("addressImageURL");
            }
            // Coordinates are kept as strings exactly as sent; no numeric parsing happens here.
            if (oj.has("lng")){
                classCourseDetailVO.lng = oj.optString("lng");
            }
            if (oj.has("lat")){
                classCourseDetailVO.lat = oj.optString("lat");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classCourseDetailVO;
    }

    /**
     * Parses one entry of studentList; unlike ClassCourseTimeVO.StudentVO, it reads studentID and
     * the order creation date and time.
     */
    public static class StudentVO extends BaseVO {
        public long studentID;
        public String studentName;
        public String headPic;
        public String orderCreateDate;
        public String orderCreateTime;

        /**
         * oj must be non-null; a null element passed in from the parent loop throws here, and the
         * parent's catch absorbs it.
         */
        public static StudentVO bulidFromJson(JSONObject oj) {
            StudentVO studentVO = new StudentVO();
            studentVO.studentID = oj.optLong("studentID");
            studentVO.studentName = oj.optString("studentName");
            studentVO.headPic = oj.optString("headPic");
            studentVO.orderCreateDate = oj.optString("orderCreateDate");
            studentVO.orderCreateTime = oj.optString("orderCreateTime");
            return studentVO;
        }
    }
}
