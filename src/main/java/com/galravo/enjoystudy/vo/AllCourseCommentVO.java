/*
 * Gathers a course's rating summary from one JSON object: average score, counts, per-item scores,
 * tags and individual comments.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程评论信息
 *
 */
public class AllCourseCommentVO extends BaseVO {
    /**
     * 平均分
     */
    public double averageScore;

    /**
     * 课程评论人数
     */
    public int commentStudentNum;

    /**
     * 课程评论总数
     */
    public int commentTotal;

    /**
     * 课程评论的考核项
     */
    public List<ScoreItemVO> scoreItemList;

    /**
     * 标签列表
     */
    public List<TagItemVO> tagList;

    /**
     * 课程评论列表
     */
    public List<CourseCommentVO> courseCommentList;

    /**
     * Each nested array is turned into its own VO through that type's builder. A list stays null,
     * not empty, when its array is absent, not an array, or has length 0. Callers must null-check
     * scoreItemList, tagList and courseCommentList.
     */
    public static AllCourseCommentVO buildBeanFromJson(JSONObject jsonObject) {
        AllCourseCommentVO allCourseCommentVO = new AllCourseCommentVO();
        // optDouble yields NaN, not 0, when "averageScore" is missing or not numeric.
        allCourseCommentVO.averageScore = jsonObject.optDouble("averageScore");
        allCourseCommentVO.commentStudentNum = jsonObject.optInt("commentStudentNum");
        allCourseCommentVO.commentTotal = jsonObject.optInt("commentTotal");
        JSONArray scoreItems = jsonObject.optJSONArray("scoreItemList");
        // The length check means an empty array such as [] leaves the field null, the same as a
        // missing key.
        if (scoreItems != null && scoreItems.length() > 0) {
            allCourseCommentVO.scoreItemList = new ArrayList<ScoreItemVO>();
            for (int i = 0; i < scoreItems.length(); i++) {
                allCourseCommentVO.scoreItemList.add(ScoreItemVO.bulidFromJson(scoreItems.optJSONObject(i)));
            }
        }
        JSONArray tagItems = jsonObject.optJSONArray("tagList");
        if (tagItems != null && tagItems.length() > 0) {
            allCourseCommentVO.tagList = new ArrayList<TagItemVO>();
            for (int i = 0; i < tagItems.length(); i++) {
                allCourseCommentVO.tagList.add(TagItemVO.buildBeanFromJson(tagItems.optJSONObject(i)));
            }
        }
        JSONArray courseComments = jsonObject.optJSONArray("courseCommentList");
        if (courseComments != null && courseComments.length() > 0) {
            allCourseCommentVO.courseCommentList = new ArrayList<CourseCommentVO>();
            for (int i = 0; i < courseComments.length(); i++) {
                allCourseCommentVO.courseCommentList.add(CourseCommentVO.buildBeanFromJSon(courseComments.optJSONObject(i)));
            }
        }
        return allCourseCommentVO;
    }
}
