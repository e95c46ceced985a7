/*
 * Parses a teacher profile from JSON into flat fields plus two optional lists, score items and
 * tags, each element built by its own class's bulidFromJson. Scalar fields are read directly with
 * org.json opt methods, so missing keys become empty strings or 0, and NaN for classMinPrice.
 * There is no try block, so a null json or a failing element builder throws out of buildFromJson
 * to the caller.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    public long teacherID;// 教师ID
    public String teacherName;// 教师姓名
    public String teacherHeadPic;// 教师头像地址
    public String subjects;// 教授课程
    public int courseCount;// 课程数目
    public String courseCountText;// 课程数 文案显示
    public String commentScoreText;// 评论分 文案显示
    public double classMinPrice;// 课程最低价格
    public String priceDesc;
    public int level;// 教师等级
    public int schoolAge;// 教龄
    public int commentStudentNum;
    public int commentTotal;
    public double score; // 老师成绩
    public String hourCountFinishText; // 授课小时数（文案）
    public ArrayList<ScoreItemVO> scoreItemVOs;// 成绩列表
    public ArrayList<TagVO> tagList; // 标签列表
    public ArrayList<BannerVO> charismasList;

    public int isOpenClass; // 该老师是否有公开课
    public int isOffline;// 是否线下

    public static TeacherVO buildFromJson(JSONObject json) {
        TeacherVO teacherVO = new TeacherVO();
        teacherVO.teacherID = json.optLong("teacherID");
        teacherVO.teacherName = json.optString("teacherName");
        teacherVO.teacherHeadPic = json.optString("teacherHeadPic");
        teacherVO.subjects = json.optString("subjects");
        teacherVO.courseCount = json.optInt("courseCount");
        // optDouble returns NaN, not 0, when classMinPrice is absent, so every numeric comparison
        // against it is false in that case.
        teacherVO.classMinPrice = json.optDouble("classMinPrice");
        teacherVO.level = json.optInt("level");
        teacherVO.schoolAge = json.optInt("schoolAge");
        teacherVO.commentStudentNum = json.optInt("commentStudentNum");
        teacherVO.isOpenClass = json.optInt("isOpenClass");
        teacherVO.priceDesc = json.optString("priceDesc");
        teacherVO.courseCountText = json.optString("courseCountText");
        teacherVO.commentScoreText = json.optString("commentScoreText");
        teacherVO.isOffline = json.optInt("isOffline");

        // scoreItemVOs stays null unless the server sends a non-empty array. Each element is
        // handed to ScoreItemVO.bulidFromJson, and a non-object element arrives there as null from
        // optJSONObject. Whatever that builder returns is added, in array order.
        JSONArray jsScore = json.optJSONArray("scoreItemList");
        if (jsScore != null && jsScore.length() > 0) {
            teacherVO.scoreItemVOs = new ArrayList<>();
            for (int i = 0; i < jsScore.length(); i++) {
                ScoreItemVO itemVO = ScoreItemVO.bulidFromJson(jsScore.optJSONObject(i));
                teacherVO.scoreItemVOs.add(itemVO);
            }
        }

        // Tags follow the same rule: the list is null when the array is absent or empty, otherwise
        // it holds one entry per array element in order.
        JSONArray jsTagList = json.optJSONArray("tagList");
        if (jsTagList != null && jsTagList.length() > 0) {
            teacherVO.tagList = new ArrayList<>();
            for (int i = 0; i < jsTagList.length(); i++) {

                teacherVO.tagList.add(TagVO.bulidFromJson(jsTagList.optJSONObject(i)));
            }
        }


        return teacherVO;
    }
}
