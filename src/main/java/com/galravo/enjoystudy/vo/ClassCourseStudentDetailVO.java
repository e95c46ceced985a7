/*
 * Parses a class-course JSON object into the form used for a student's view, copying the basic
 * course fields, the schedule list and the enrolled students. Students are mapped straight into
 * UserInfoVO objects rather than a nested type, with studentID going to id. Everything runs inside
 * one catch-all block, so an exception part-way returns the object filled up to that point.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCourseStudentDetailVO extends BaseVO {
    public String courseTitle;
    public int courseTimeNum;
    public String address;
    public int maxCount;
    public int orderCount;
    public int price;
    public String intro;
    public String gradeIds;
    public String gradeNames;
    public List<CourseTimeVO> courseTimeList;
    public List<UserInfoVO> uservos;
    public int classCourseStatus ;                  //课程状态
    public String classCourseStatusText ;                  //课程状态描述

    public static ClassCourseStudentDetailVO buildBeanFromJson(JSONObject oj) {
        ClassCourseStudentDetailVO classCourseDetailVO = new ClassCourseStudentDetailVO();
        try {
            classCourseDetailVO.courseTitle = oj.optString("courseTitle");
            classCourseDetailVO.courseTimeNum = oj.optInt("courseTimeNum");
            classCourseDetailVO.address = oj.optString("address");
            classCourseDetailVO.maxCount = oj.optInt("maxCount");
            classCourseDetailVO.orderCount = oj.optInt("orderCount");
            // price is read with optInt, so a fractional price such as 45.5 comes through as 45.
            classCourseDetailVO.price = oj.optInt("price");
            classCourseDetailVO.intro = oj.optString("intro");
            classCourseDetailVO.gradeIds = oj.optString("gradeIds");
            classCourseDetailVO.gradeNames = oj.optString("gradeNames");
            classCourseDetailVO.classCourseStatus = oj.optInt("classCourseStatus");
            classCourseDetailVO.classCourseStatusText = oj.optString("classCourseStatusText");

            JSONArray courseTimeJsonArray = oj.optJSONArray("courseTimeList");

            // Lists are created only for non-empty arrays; absent or empty arrays leave
            // courseTimeList and uservos null.
            if (courseTimeJsonArray != null && courseTimeJsonArray.length() > 0) {
                classCourseDetailVO.courseTimeList = new ArrayList<CourseTimeVO>();
                for (int i = 0; i < courseTimeJsonArray.length(); i++) {
                    classCourseDetailVO.courseTimeList.add(CourseTimeVO.buildBeanFromJson(courseTimeJsonArray.optJSONObject(i)));
                }
            }

            JSONArray studentListJsonArray = oj.optJSONArray("studentList");
            if (studentListJsonArray != null && studentListJsonArray.length() > 0) {
                classCourseDetailVO.uservos = new ArrayList<UserInfoVO>();

                for (int i = 0; i < studentListJsonArray.length(); i++) {
                    // A non-object element yields null here and the next line throws; the catch
                    // keeps the students added so far and drops the rest.
                    JSONObject jsonObject = studentListJsonArray.optJSONObject(i);
                    UserInfoVO userInfoVO = new UserInfoVO();
                    // The server's studentID becomes id on the user object; the other four fields
                    // keep their names.
                    userInfoVO.id = jsonObject.optLong("studentID");
                    userInfoVO.studentName = jsonObject.optString("studentName");
                    userInfoVO.headPic = jsonObject.optString("headPic");
                    userInfoVO.orderCreateDate = jsonObject.optString("orderCreateDate");
                    userInfoVO.orderCreateTime = jsonObject.optString("orderCreateTime");

                    classCourseDetailVO.uservos.add(userInfoVO);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return classCourseDetailVO;
    }
}
