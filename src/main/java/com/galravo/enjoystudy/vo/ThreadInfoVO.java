/*
 * Parses one reply in a discussion thread from JSON: author details, date and time strings,
 * content, like and comment counts, the like flag and an optional list of picture strings.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟帖信息
 */
public class ThreadInfoVO extends BaseVO {
    public long contactID;
    public String userHeadPic;
    public String userName;
    public String callName;// 称呼
    public String school;
    public String grade;// 年级
    public String threadDate;// 跟帖日期
    public String threadTime;// 跟帖时间
    public String content;// 跟帖内容
    public int upCount;// 点赞数目
    public int commentCount;// 评论数目
    public int isUped;// 是否点赞
    public List<String> picList;

    /**
     * Never returns null. If json is null or a read throws, the trace is printed and the object
     * comes back with the fields set before the failure, the rest left at Java defaults.
     */
    public static ThreadInfoVO buildBeanFromJson(JSONObject json) {
        ThreadInfoVO threadInfoVO = new ThreadInfoVO();
        try {
            threadInfoVO.contactID = json.optLong("contactID");
            threadInfoVO.userHeadPic = json.optString("userHeadPic");
            threadInfoVO.userName = json.optString("userName");
            threadInfoVO.callName = json.optString("callName");
            threadInfoVO.school = json.optString("school");
            threadInfoVO.grade = json.optString("grade");
            threadInfoVO.threadDate = json.optString("threadDate");
            threadInfoVO.threadTime = json.optString("threadTime");
            threadInfoVO.content = json.optString("content");
            threadInfoVO.upCount = json.optInt("upCount");
            threadInfoVO.commentCount = json.optInt("commentCount");
            threadInfoVO.isUped = json.optInt("isUped");

            // picList stays null unless a non-empty array is present. Each element is copied with
            // optString, so a number becomes its text. For example, ["a.jpg",5] gives
            // ["a.jpg","5"].
            JSONArray jsonArray = json.optJSONArray("picList");
            if (jsonArray != null && jsonArray.length() > 0) {
                threadInfoVO.picList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    threadInfoVO.picList.add(jsonArray.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadInfoVO;
    }
}
