/*
 * Holds display data for a row in a comment list, with typeShow choosing among the five TYPE_
 * constants for the row layout. The JSON constructor calls buildFromJson, whose body is empty, so
 * it leaves every field at its default.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CommentVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEACHER_FEEDBACK = 0;// 教师反馈
    public static final int TYPE_STUDENT_COMMENT = 1;// 学生评价
    public static final int TYPE_MORE = 2;// 更多评价
    public static final int TYPE_ADD_COMMENT = 3;// 补充评论
    public static final int TYPE_DIVIDE = 4;// 分隔

    public int typeShow;// 0 老师反馈 1 学生评价 2 更多评价 3 补充评论

    public String content;// 老师评价
    public String type;// 教师类型
    public String title;
    public int star;
    public String date;
    public String commentNum;
    public String typeAdd;
    public String contentAdd;
    public String dateAdd;
    public String contentStudent;
    public String dateStudent;

    public CommentVO() {
        // Math.random() lies in [0, 1), so scaling by 5 and truncating yields 0 to 4; for example,
        // 0.93 * 5 = 4.65 becomes 4.
        typeShow = (int) (Math.random() * 5);// (0-4)
    }

    /**
     * typeShow is not set on this path and stays 0, which is TYPE_TEACHER_FEEDBACK.
     */
    public CommentVO(JSONObject json) {
        buildFromJson(json);
    }

    public void buildFromJson(JSONObject json) {
    }

}
