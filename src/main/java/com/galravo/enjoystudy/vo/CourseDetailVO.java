package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 * @Description: 课程详情VO
 * @File: CourseDetailVO.java
 * @Package com.galravo.enjoystudy.vo
 */
public class CourseDetailVO extends BaseVO{

	private static final long serialVersionUID = 1L;
	public String teacherName; //教师名称
	public String courseTitle; //课程标题
	public String status; //上课老师状态
	public String address; //课程地址
	public String teacherPlan; //老师的讲授内容
	public String joinStudent; //同时参加这堂课的学生
	public String avatar; //(头像图片)
	public String courseContent; //课程内容 (讲师等信息)
	public String time; //上课时间
	
	public CourseDetailVO() {
		super();
	}
	
	/**
     * 解析网络返回数据
     */
	public CourseDetailVO(JSONObject jsonObject) {
        // buildFromJson is public and non-final, so a subclass override runs here before the
        // subclass's own field initializers.
        buildFromJson(jsonObject);
    }

    public void buildFromJson(JSONObject jsonObject) {
    	
    }
}
