/*
 * Holds one page of a post list together with the teacher or student it belongs to, the current
 * topic and paging flags, and converts it to and from JSON. buildFromJsonObject and buildFromVO
 * read and write the same keys, including the lowercase starttime and endtime, and toJSONString
 * routes through buildFromVO. pageIndex and the cached scroll fields are not part of the JSON.
 * copyValue refreshes an existing instance from another, putting each post into a fresh DynamicVO
 * and reusing or creating the nested info objects.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表的解析实体类
 */
public class DynamicListVO extends BaseVO {
	/**首页、答疑列表无更多传0，有更多传1*/
	public int isMore;
	/**查询的开时间*/
	public long startTime;
	/**查询的结束时间*/
	public long endTime;
	
	public int showPastTopic;
	
	/**帖子列表，内只有精简的信息 用于显示列表*/
	public List<DynamicVO> threadList;
	/**老师信息*/
	public TeacherInfoVO teacherInfo;
	/**学生信息*/
	public StudentInfoVO studentInfo;
	/**当前话题信息*/
	public DynamicTopicVO curTopicInfo;
	/**当前下拉刷新到的页码*/
	public int pageIndex;


	/*
	 * 作用 缓存展开到指定位置
	 * */
	public int cachedPosition;
	/**
	 * Neither JSON method nor copyValue carries cachedPosition or cachedPositionScrollTop.
	 */
	public int cachedPositionScrollTop;
	/**
	 * threadList starts empty, so a parsed instance whose JSON lacks threadList has an empty list
	 * rather than null.
	 */
	public DynamicListVO(){
		this.threadList = new ArrayList<DynamicVO>();
	}


	public static class StudentInfoVO extends BaseVO {
        /**
         * 学生姓名
         */
        public String studentName;
        /**
         * 学生头像
         */
        public String headPic;
        /**
         * 学生地区，格式如天津
         */
        public String cityName;

        /**
         * 学生地区ID
         */
        public int cityID;
        /**
         * 学生年级
         */
        public String grade;

        public int isAuthened;

        /**
         * Missing strings become "" through the explicit defaults, cityID becomes -1 when absent,
         * and isAuthened becomes 0. A null argument returns null.
         */
        public static StudentInfoVO buildFromJsonObject(JSONObject jsonObject) {
            StudentInfoVO studentInfoVO = null;
            if (jsonObject != null) {
            	studentInfoVO = new StudentInfoVO();
                studentInfoVO.studentName = jsonObject.optString("studentName", "");
                studentInfoVO.headPic = jsonObject.optString("headPic", "");
                studentInfoVO.cityName = jsonObject.optString("cityName", "");
                studentInfoVO.cityID = jsonObject.optInt("cityID", -1);
                studentInfoVO.grade = jsonObject.optString("grade", "");
                studentInfoVO.isAuthened = jsonObject.optInt("isAuthened");
            }
            return studentInfoVO;
        }

        /**
         * Instances from buildFromJsonObject have no null strings, so every key is written. A null
         * field on another instance would drop that key, because put with null removes it.
         */
        public static JSONObject buildFromVO(StudentInfoVO studentInfoVO) {
            JSONObject jsonObject = null;
            if (studentInfoVO != null) {
            	jsonObject = new JSONObject();
                try {
                	jsonObject.put("studentName", studentInfoVO.studentName);
                    jsonObject.put("headPic", studentInfoVO.headPic);
                    jsonObject.put("cityName", studentInfoVO.cityName);
                    jsonObject.put("cityID", studentInfoVO.cityID);
                    jsonObject.put("grade", studentInfoVO.grade);
                    jsonObject.put("isAuthened", studentInfoVO.isAuthened);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        /**
         * A null source leaves this instance as it was.
         */
        public void copyValue(StudentInfoVO studentInfoVO) {

            if (studentInfoVO != null) {

                this.studentName = studentInfoVO.studentName;
                this.headPic = studentInfoVO.headPic;
                this.cityName = studentInfoVO.cityName;
                this.cityID = studentInfoVO.cityID;
                this.grade = studentInfoVO.grade;
                this.isAuthened = studentInfoVO.isAuthened;
            }
        }

    }
	
	/**
	 * 老师信息类
	 */
	public static class TeacherInfoVO extends BaseVO{
		/**老师名字*/
		public String teacherName;
		/**老师头像*/
		public String headPic;	
		/**老师介绍*/
		public String briefIntro;
		/**老师地址*/
		public String cityName;
		/**老师地址城市id*/
		public int cityID;
		/**老师可教的科目,格式例如语文、数学、外语，分隔符为顿号*/
		public String subjectNames;
		/**老师是否认证*/
		public int isAuthened;	

		/**
		 * Uses the same defaults as StudentInfoVO: "" for text, -1 for a missing cityID and 0 for
		 * isAuthened. A null argument returns null.
		 */
		public static TeacherInfoVO buildFromJsonObject(JSONObject jsonObject) {
			TeacherInfoVO teacherInfoVO = null;
			if (jsonObject != null) {
				teacherInfoVO = new TeacherInfoVO();
				teacherInfoVO.teacherName = jsonObject.optString("teacherName", "");
				teacherInfoVO.headPic = jsonObject.optString("headPic", "");
				teacherInfoVO.briefIntro = jsonObject.optString("briefIntro", "");
				teacherInfoVO.cityName = jsonObject.optString("cityName", "");
				teacherInfoVO.cityID = jsonObject.optInt("cityID", -1);
				teacherInfoVO.subjectNames = jsonObject.optString("subjectNames", "");			
				teacherInfoVO.isAuthened = jsonObject.optInt("isAuthened");
			}
			return teacherInfoVO;
		}
		
		/**
		 * Writes the keys buildFromJsonObject reads, so parsing the output restores the same field
		 * values.
		 */
		public static JSONObject buildFromVO(TeacherInfoVO teacherInfoVO) {
			JSONObject jsonObject = null;
			if (teacherInfoVO != null) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("teacherName", teacherInfoVO.teacherName);
					jsonObject.put("headPic", teacherInfoVO.headPic);
					jsonObject.put("briefIntro", teacherInfoVO.briefIntro);
					jsonObject.put("cityName", teacherInfoVO.cityName);
					jsonObject.put("cityID", teacherInfoVO.cityID);
					jsonObject.put("subjectNames", teacherInfoVO.subjectNames);
					jsonObject.put("isAuthened", teacherInfoVO.isAuthened);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}
		
		
		public void copyValue(TeacherInfoVO teacherInfoVO) {

			if (teacherInfoVO != null) {

				this.teacherName = teacherInfoVO.teacherName;
				this.headPic = teacherInfoVO.headPic;
				this.briefIntro = teacherInfoVO.briefIntro;
				this.cityName = teacherInfoVO.cityName;
				this.cityID = teacherInfoVO.cityID;
				this.subjectNames = teacherInfoVO.subjectNames;
				this.isAuthened = teacherInfoVO.isAuthened;
			}
		}
	}
	
	
	
	
	/**
	 *解析Json数据为DynamicListVO实体类
	 * 
	 * @param jsonObject
	 * @return
	 */
	public  static DynamicListVO buildFromJsonObject(JSONObject jsonObject){
		// Returns null only for a null argument. Nested objects that are absent stay null, except
		// threadList, which keeps the constructor's empty list.
		JSONArray jsonArray;
		DynamicListVO dynamicListVO = null;
		DynamicVO dynamicVO = null;
		JSONObject curJsonObject = null;
		int jsonArrayCount = 0;

		if (jsonObject != null) {
			dynamicListVO = new DynamicListVO();
			dynamicListVO.isMore = jsonObject.optInt("isMore");
			// 添加的2个时间数据
			dynamicListVO.startTime = jsonObject.optLong("starttime");
			dynamicListVO.endTime = jsonObject.optLong("endtime");
			
			dynamicListVO.showPastTopic = jsonObject.optInt("showPastTopic");
			
			jsonArray = jsonObject.optJSONArray("threadList");//解析帖子列表		
			if (jsonArray != null) {
				// A present array replaces the list; when the key is missing or not an array, the
				// constructor's empty list remains.
				dynamicListVO.threadList = new ArrayList<DynamicVO>();
				
				jsonArrayCount = jsonArray.length();//数据个数
				for (int i = 0; i< jsonArrayCount; i++) {
					
					// optJSONObject gives null for entries that are not objects. Whatever the
					// DynamicVO parser returns as null is skipped, so the list can be shorter than
					// the array.
					curJsonObject = jsonArray.optJSONObject(i);
					dynamicVO = DynamicVO.buildFromJsonObject(curJsonObject);
					if(dynamicVO != null){
						dynamicListVO.threadList.add(dynamicVO);
					}
				}
			}
			// 解析老师数据
			curJsonObject = jsonObject.optJSONObject("teacherInfo");
			if (curJsonObject != null) {
				// The field gets its own instance filled by copyValue from the parsed one, so it
				// ends with the parsed values.
				dynamicListVO.teacherInfo = new TeacherInfoVO();
				TeacherInfoVO teacherInfoVO = TeacherInfoVO.buildFromJsonObject(curJsonObject);
				if(teacherInfoVO != null){
					dynamicListVO.teacherInfo.copyValue(teacherInfoVO);
				}
			}
			curJsonObject = jsonObject.optJSONObject("studentInfo");
            if (curJsonObject != null) {
                dynamicListVO.studentInfo = new StudentInfoVO();
                StudentInfoVO studentInfoVO = StudentInfoVO.buildFromJsonObject(curJsonObject);
                if(studentInfoVO != null){
                    dynamicListVO.studentInfo.copyValue(studentInfoVO);
                }
            }
			curJsonObject = jsonObject.optJSONObject("curTopicInfo");
			if (curJsonObject != null) {
				dynamicListVO.curTopicInfo = new DynamicTopicVO();
				DynamicTopicVO topicVO = DynamicTopicVO.buildFromJsonObject(curJsonObject);
				if(topicVO != null){
					dynamicListVO.curTopicInfo.copyValue(topicVO);
				}
			}
		}
		return dynamicListVO;
	}
	
	/**DynamicListVO转化成Json格式**/
	public static JSONObject buildFromVO(DynamicListVO dynamicListVO){
		// Returns null for a null argument. A JSONException from any put is printed and the partly
		// filled object is still returned.
		JSONObject jsonObject =null;
		if(dynamicListVO != null){
			jsonObject =new JSONObject();
			JSONArray jsonArray =null;
			JSONObject curJsonObject =null;
			int threadListCount =0;
			DynamicVO dynamicVO =null;
			try{
				jsonObject.put("isMore", dynamicListVO.isMore);
				jsonObject.put("starttime", dynamicListVO.startTime);
				jsonObject.put("endtime", dynamicListVO.endTime);
				
				jsonObject.put("showPastTopic", dynamicListVO.showPastTopic);
				
				if(dynamicListVO.threadList != null){
					jsonArray =new JSONArray();
					threadListCount = dynamicListVO.threadList.size();
					for(int i =0; i <threadListCount; i++){
						dynamicVO = dynamicListVO.threadList.get(i);
						curJsonObject = DynamicVO.buildFromVO(dynamicVO);
						// Writing at index i keeps the array in threadList order.
						jsonArray.put(i, curJsonObject);
					}
				}
				// When threadList is null, jsonArray is still null here and put removes the key,
				// so the output has no threadList entry.
				jsonObject.put("threadList", jsonArray);
				
				JSONObject teacherInfoJsonObject =null;
				if(dynamicListVO.teacherInfo != null){
					teacherInfoJsonObject = TeacherInfoVO.buildFromVO(dynamicListVO.teacherInfo);
				}
				// A missing teacherInfo is omitted from the output rather than written as an empty
				// object.
				jsonObject.put("teacherInfo", teacherInfoJsonObject);
				
				JSONObject studentInfoJsonObject =null;
				if(dynamicListVO.studentInfo != null){
					studentInfoJsonObject = StudentInfoVO.buildFromVO(dynamicListVO.studentInfo);
                }
                jsonObject.put("studentInfo", studentInfoJsonObject);
				
				JSONObject curTopicInfoJsonObject =null;
				if(dynamicListVO.curTopicInfo != null){
					curTopicInfoJsonObject = DynamicTopicVO.buildFromVO(dynamicListVO.curTopicInfo);
				}
				jsonObject.put("curTopicInfo", curTopicInfoJsonObject);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * this is never null, so buildFromVO returns an object and toString is always reachable.
	 */
	@Override
	public String toJSONString() {
			return buildFromVO(this).toString();
	}
	
	/**
	 * 根据传入的DynamicListVO复制本类的属性值
	 * 
	 * @param dynamicListVO
	 */
	public void copyValue(DynamicListVO dynamicListVO){
		// A null source changes nothing. Nested parts that are null in the source leave this
		// instance's existing values in place rather than clearing them.
		if(dynamicListVO != null){
			DynamicVO dynamicVO =null;
			DynamicVO curDynamicVO =null;
			int threadListCount =0;
			this.isMore =dynamicListVO.isMore;
			this.startTime =dynamicListVO.startTime;
			this.endTime = dynamicListVO.endTime;
			
			this.showPastTopic = dynamicListVO.showPastTopic;
			
			if(dynamicListVO.threadList != null){
				if(this.threadList == null){
					this.threadList = new ArrayList<DynamicVO>();
				}
				// Clearing first makes the source list replace, not extend, the current posts; a
				// source with two posts leaves exactly two.
				this.threadList.clear();
				threadListCount = dynamicListVO.threadList.size();
				for(int i =0; i<threadListCount; i++){
					dynamicVO =dynamicListVO.threadList.get(i);
					// A new DynamicVO per entry means the two lists never share the same item
					// instances.
					curDynamicVO =new DynamicVO();
					curDynamicVO.copyValue(dynamicVO);
					this.threadList.add(curDynamicVO);
				}
			}
			if(dynamicListVO.teacherInfo != null){
				if(this.teacherInfo == null){
					this.teacherInfo =new TeacherInfoVO();
				}
				this.teacherInfo.copyValue(dynamicListVO.teacherInfo);
			}
			if(dynamicListVO.studentInfo != null){
                if(this.studentInfo == null){
                    this.studentInfo =new StudentInfoVO();
                }
                this.studentInfo.copyValue(dynamicListVO.studentInfo);
            }
			if(dynamicListVO.curTopicInfo != null){
				if(this.curTopicInfo == null){
					this.curTopicInfo =new DynamicTopicVO();
				}
				this.curTopicInfo.copyValue(dynamicListVO.curTopicInfo);
			}
			// set page index
			this.pageIndex = dynamicListVO.pageIndex;
		}
	}
}
