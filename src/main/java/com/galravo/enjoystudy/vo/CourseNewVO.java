/*
 * Parses one purchased-course summary from JSON: identifiers, title, teacher, time span, hour
 * counts, price and several 0/1 flags. CourseProgressVO.copyCourseNewVO later copies most of these
 * fields into its summary part.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 * @Description: 课程
 *
 */

public class CourseNewVO extends BaseVO{
	public long classCourseID;//课程ID
	public String courseTitle;//课程标题（后面拼接年级、科目、课程类型）
	public int courseType;//1一对一课程，2班课
	public int subjectID;//科目唯一标识符
	public long teacherID;//老师唯一标识符
	public String teacherName;//老师名字
	public long courseStartTime;//课程开始时间
	public long courseEndTime;//课程结束时间
	/**
	 * Starts at 0 and is parsed with an explicit 0 fallback, unlike totalHour and price.
	 */
	public double finishedHour = 0;//已完成的课程
	public double totalHour;//总共课时（课程包含课时）
	public int isFinshed;//是否上完课
	public int reBuyAble;//能否重新购买，是否预约了课程 1是，0否
	public double price;//课程价格(热门开设，单位：元)
	public int arranged;//是否安排 1是，0否（即是否有排课）
	public long nextCourseStartTime;
	public long nextCourseEndTime;
	public int isLiving; //是否在直播
	public String detailH5URL;//H5地址
	
	/**
	 * A null argument raises a NullPointerException on the first read, which is printed and
	 * swallowed, so a bean with default fields is returned.
	 */
	public static CourseNewVO buildBeanFromJson(JSONObject jsonObject) {
        CourseNewVO vo = new CourseNewVO();
        try {
            vo.classCourseID = jsonObject.optLong("classCourseID");
            vo.courseTitle = jsonObject.optString("courseTitle");
            vo.courseType = jsonObject.optInt("courseType");
            vo.subjectID = jsonObject.optInt("subjectID");
            vo.teacherID = jsonObject.optLong("teacherID");
            vo.teacherName = jsonObject.optString("teacherName");
            vo.courseStartTime = jsonObject.optLong("courseStartTime");
            vo.courseEndTime = jsonObject.optLong("courseEndTime");
            // With no hour keys, finishedHour is 0 while totalHour becomes NaN from optDouble, so
            // a ratio such as finishedHour / totalHour would be NaN, not 0.
            vo.finishedHour = jsonObject.optDouble("finishedHour",0);
            vo.totalHour = jsonObject.optDouble("totalHour");
            vo.isFinshed = jsonObject.optInt("isFinshed");
            vo.reBuyAble = jsonObject.optInt("reBuyAble");
            vo.price = jsonObject.optDouble("price");
            vo.arranged = jsonObject.optInt("arranged");
            vo.nextCourseStartTime = jsonObject.optLong("nextCourseStartTime");
            vo.nextCourseEndTime = jsonObject.optLong("nextCourseEndTime");
            vo.detailH5URL = jsonObject.optString("detailH5URL");
            vo.isLiving = jsonObject.optInt("isLiving");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vo;
    }

	
}
