/*
 * Holds one course as a student sees it, plus nested comment, material and homework types, and
 * converts it to and from server JSON. There are two parsers for two payload shapes. buildFromJson
 * reads a flat object, while buildFromNestedJson takes course and teacher details from the
 * courseInfo and teacherInfo sub-objects. Both hand the comment sub-objects to the nested
 * builders, which always return an instance, empty when the sub-object is absent. dumpToJson goes
 * the other way only for material and homework, and each nested type serialises itself.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseVO extends BaseVO {
    
	/**1-首推，2-即将开课*/
	public int isWillBegin;
	public String courseDateDesc;
	
    /**1-已约，3-已完成，4-已取消*/
    public int status;
    public long teacherID;
    public int type; 
    public String teacherName;
    /**课程状态描述，如已约，待开始等*/
    public String statusText;
    /**资料信息，暂无相关内容可能返回为空字符串*/
    public MaterialInfoVO materialInfo;
    /**学生评论信息，不存在返回“null”*/
    public StudentCommentVO studentCommentVO;
    /**老师评论信息，不存在返回为空字符串*/
    public TeacherCommentVO teacherCommentVO;
    public String teacherCommentContent;
    /**老师分数*/
    public double teacherScore;
    public int studentCommentStatus;
    public int teacherCommentStatus;
    public String complaintLinkUrl;
    /**家庭作业信息，暂无返回为“0”，有内容返回为一数组*/
    public List<HomeWorkListVO> homeWorkList;
    /**课程日期*/
    public String courseDate;
    /**课程名称*/
    public String courseTitle;
    /**老师头像*/
    public String teacherHeadPic;
    /**课程id*/
    public long courseID;
    /**上课时间段*/
    public String timeRegion;
    /**老师手机号*/
    public String teacherPhone;
    /**上课地址*/
    public String address;
    /**老师性别(如果老师信息有值的话)*/
    public int teacherSex;
    /**公开课未开始上课的剩余时间*/
    public long timeClassBegin;
    /**课时长*/
    public double courseTimeLen;
    public long serverTime;
    public int subjectID;
    public String subjectName;
    
    /**
     * UI expand state; neither parser touches it, so it starts false.
     */
    public boolean isShowControl = false;//是否展开控制
    
    public long localTime;
    public long courseTime;
    
    public int isCommentCourse;
    /**评价上课tips**/
    public String commentTips;

    /**
     * Reads the flat course shape. A null argument still returns a non-null instance with every
     * field at its default. Missing strings become "", missing ints and longs 0, and missing
     * doubles NaN, following the org.json opt defaults.
     */
    public static CourseVO buildFromJson(JSONObject jsonObj) {
    	CourseVO vo = new CourseVO();
        if (jsonObj != null) {           	
            vo.isWillBegin = jsonObj.optInt("isWillBegin");
            vo.courseDateDesc = jsonObj.optString("courseDateDesc");
        	
        	vo.type = jsonObj.optInt("type");
            vo.courseID = jsonObj.optLong("courseID");
            vo.courseDate = jsonObj.optString("courseDate");
            vo.courseTitle = jsonObj.optString("courseTitle");
            vo.status = jsonObj.optInt("status");
            vo.statusText = jsonObj.optString("statusText");
            vo.timeRegion = jsonObj.optString("timeRegion");
            vo.address = jsonObj.optString("address");
            vo.teacherID = jsonObj.optLong("teacherID");
            vo.teacherName = jsonObj.optString("teacherName");
            vo.teacherPhone = jsonObj.optString("teacherPhone");
            vo.teacherHeadPic = jsonObj.optString("teacherHeadPic");
            vo.studentCommentStatus = jsonObj.optInt("studentCommentStatus");
            vo.teacherCommentStatus = jsonObj.optInt("teacherCommentStatus");
            // optJSONObject gives null when the key is absent or holds a non-object such as a
            // string, and the nested builder then returns an empty comment rather than null.
            vo.studentCommentVO = StudentCommentVO.buildFromJson(jsonObj.optJSONObject("studentComment"));
            vo.teacherCommentVO = TeacherCommentVO.buildFromJson(jsonObj.optJSONObject("teacherComment"));
            vo.complaintLinkUrl = jsonObj.optString("complaintLinkUrl");
            vo.courseTime = jsonObj.optLong("courseTime");
            vo.teacherScore = jsonObj.optDouble("teacherScore");
            vo.subjectName = jsonObj.optString("subjectName");
            vo.subjectID = jsonObj.optInt("subjectID");
            // The key check means teacherSex is assigned only when the server sends it; otherwise
            // it keeps its field default of 0.
            if(jsonObj.has("teacherSex")) {
            	vo.teacherSex = jsonObj.optInt("teacherSex");
            }
            
            vo.timeClassBegin = jsonObj.optLong("timeClassBegin");
            vo.serverTime = jsonObj.optLong("serverTime");
        	vo.courseTimeLen = jsonObj.optDouble("courseTimeLen");
        	vo.isCommentCourse = jsonObj.optInt("isCommentCourse");
        }
        return vo;
    }    

    /**
     * Reads the detail shape. Course fields sit under courseInfo, and teacher fields sit under
     * teacherInfo with shorter names (name, headPic, phone, score). Both sub-objects are
     * dereferenced directly, so they must be present as JSON objects whenever jsonObj is non-null.
     */
    public static CourseVO buildFromNestedJson(JSONObject jsonObj) {
        CourseVO vo = new CourseVO();
        
        if (jsonObj != null) {
            // Guarding with has keeps commentTips null when the key is missing, whereas optString
            // alone would have produced "".
            if(jsonObj != null && jsonObj.has("commentTips")){
                vo.commentTips = jsonObj.optString("commentTips");
            }

            JSONObject courseInfoObj = jsonObj.optJSONObject("courseInfo");
            vo.courseDate = courseInfoObj.optString("courseDate");
            vo.courseTitle = courseInfoObj.optString("courseTitle");
            vo.timeRegion = courseInfoObj.optString("timeRegion");
            vo.address = courseInfoObj.optString("address");
            vo.type = courseInfoObj.optInt("type");
            vo.complaintLinkUrl = courseInfoObj.optString("complaintLinkUrl");
            vo.courseID = courseInfoObj.optLong("courseID");
            vo.subjectName = courseInfoObj.optString("subjectName");
            vo.subjectID = courseInfoObj.optInt("subjectID");
            
            JSONObject teacherInfoObj = jsonObj.optJSONObject("teacherInfo");
            vo.teacherID = teacherInfoObj.optLong("teacherID");
            vo.teacherName = teacherInfoObj.optString("name");
            vo.teacherHeadPic = teacherInfoObj.optString("headPic");
            vo.teacherPhone = teacherInfoObj.optString("phone");
            // teacherScore becomes NaN when teacherInfo has no score.
            vo.teacherScore = teacherInfoObj.optDouble("score");
                        
            vo.studentCommentStatus = jsonObj.optInt("studentCommentStatus");
            vo.teacherCommentStatus = jsonObj.optInt("teacherCommentStatus");
            vo.studentCommentVO = StudentCommentVO.buildFromJson(jsonObj.optJSONObject("studentComment"));
            vo.teacherCommentVO = TeacherCommentVO.buildFromJson(jsonObj.optJSONObject("teacherComment"));            
            
            vo.courseTime = jsonObj.optLong("courseTime");
            if(jsonObj.has("teacherSex")) {
            	vo.teacherSex = jsonObj.optInt("teacherSex");
            }
        }
        return vo;  
    }
    
    /**
     * Writes only materialInfo and homeWorkList. Passing null to JSONObject.put removes the key,
     * so a null materialInfo leaves no materialInfo entry. homeWorkList is iterated directly and
     * must be non-null before calling.
     */
    public JSONObject dumpToJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("materialInfo", materialInfo == null ? null : materialInfo.dumpToJson());
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < homeWorkList.size(); i++) {
                JSONObject emotionJsonObj = homeWorkList.get(i).dumpToJson();
                jsonArray.put(emotionJsonObj);
            }
            jsonObj.put("homeWorkList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
    
 
    
    /**
     * Student's rating of a course; the score is kept both as a number and as two-decimal text.
     */
    public static class StudentCommentVO extends BaseVO {
        /**评论标题*/
        public String commentTitle;
        /**评论内容*/
        public String commentContent;
        /**分数*/
        public double score;
        /**分数*/
        public String commentScore;
        public String appendComment;
        public int allowAppendComment;


        public static StudentCommentVO buildFromJson(JSONObject jsonObj) {
            StudentCommentVO vo = new StudentCommentVO();
            
            if (jsonObj != null) {
                vo.commentTitle = jsonObj.optString("commentTitle");
                vo.commentContent = jsonObj.optString("commentContent");
        	    // Both fields come from commentScore. For example, 4.5 gives score 4.5 and
        	    // commentScore "4.50", while a missing key gives NaN and the text "NaN".
        	    // String.format uses the default locale, so the decimal separator follows it.
        	    vo.score = jsonObj.optDouble("commentScore");
        	    vo.commentScore = String.format("%.2f", jsonObj.optDouble("commentScore"));
                vo.appendComment = jsonObj.optString("appendComment"); 
                vo.allowAppendComment = jsonObj.optInt("allowAppendComment");            
            }
            return vo;
        }
    }
    
    public static class TeacherCommentVO extends BaseVO {
        /**评论标题*/
        public String commentTitle;
        /**评论内容*/
        public String commentContent;

        /**
         * Returns an empty instance with null title and content when jsonObj is null, so callers
         * never receive null.
         */
        public static TeacherCommentVO buildFromJson(JSONObject jsonObj) {
            TeacherCommentVO vo = new TeacherCommentVO();
            if (jsonObj != null) {
                vo.commentTitle = jsonObj.optString("commentTitle");
                vo.commentContent = jsonObj.optString("commentContent");
            }
            return vo;
        }
    }
    
    /**
     * 资料信息VO，暂无相关内容可能返回为空字符串
     */
    public static class MaterialInfoVO extends BaseVO {
        /**资料id，用来加载课程资料的详情地址*/
        public int materialID;
        /**老师发的文字描述*/
        public String description;
        /**图片列表*/
        public List<String> picList;
        /**资料更新时间*/  
        public Long updatetime;
      

        /**
         * Returns null when jsonObj is null or has no keys; an empty JSONObject prints as "{}",
         * which is what the string check catches. Any other object yields an instance.
         */
        public static MaterialInfoVO buildFromJson(JSONObject jsonObj) {
            MaterialInfoVO vo = null;
            if (jsonObj != null && !"{}".equals(jsonObj.toString())) {
                vo = new MaterialInfoVO();
                vo.materialID = jsonObj.optInt("materialID");
                vo.description = jsonObj.optString("description");
                vo.updatetime = jsonObj.optLong("updatetime");
                // picList is always a non-null list on an instance built here: it is empty when
                // picList is missing, not an array, or empty.
                vo.picList = new ArrayList<String>();
                JSONArray jsonArray = jsonObj.optJSONArray("picList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is cast to String, so the array is expected to hold strings
                        // only.
                        String pic = (String) jsonArray.opt(i);
                        vo.picList.add(pic);
                    }
                }
            }
            return vo;
        }
        
        /**
         * Mirrors buildFromJson's keys. picList must be non-null, which holds for instances built
         * by buildFromJson.
         */
        public JSONObject dumpToJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("materialID", materialID);
                jsonObj.put("description", description);
                jsonObj.put("updatetime", updatetime);
                
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < picList.size(); i++) {
                    String picStr = picList.get(i);
                    jsonArray.put(picStr);
                }
                jsonObj.put("picList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }
    }
    
    /**
     * 作业实体类
     */
    public static class HomeWorkListVO extends BaseVO {
        /** 作业ID */
        public int courseHomeWorkID;
        /** 描述 */
        public String description;
        /** 图片 */
        public List<String> picList;
        /** 作业类型 1-图文、2-录音、3-录像*/
        public int type;
        /** 课程更新时间 */
        public long updatetime;
        
        /**
         * Unlike MaterialInfoVO, only a null argument gives null; an empty object still yields an
         * instance with zero ids and an empty picList.
         */
        public static HomeWorkListVO buildFromJson(JSONObject jsonObj) {
            HomeWorkListVO vo = null;
            if (jsonObj != null) {
                vo = new HomeWorkListVO();
                vo.courseHomeWorkID = jsonObj.optInt("courseHomeWorkID");
                vo.type = jsonObj.optInt("type");
                vo.description = jsonObj.optString("description");
                vo.updatetime = jsonObj.optLong("updatetime");
                vo.picList = new ArrayList<String>();
                JSONArray jsonArray = jsonObj.optJSONArray("picList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String pic = (String) jsonArray.opt(i);
                        vo.picList.add(pic);
                    }
                }
            }
            return vo;
        }

        /**
         * Writes the same keys buildFromJson reads, so a dumped entry parses back to equal field
         * values.
         */
        public JSONObject dumpToJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("courseHomeWorkID", courseHomeWorkID);
                jsonObj.put("type", type);
                jsonObj.put("description", description);
                jsonObj.put("updatetime", updatetime);
                
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < picList.size(); i++) {
                    String picStr = picList.get(i);
                    jsonArray.put(picStr);
                }
                jsonObj.put("picList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }
    }
}
