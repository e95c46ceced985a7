/*
 * Parses a ranking summary: a help page link, two point totals, and a list of RankVO entries that
 * RankVO.buildFromJson builds one by one.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的排名
 */
public class MyRankVO extends BaseVO {
    /** helpH5Url : 排名帮助地址 */
    public String helpH5Url;
    /** totalPoints : 连赚通-总积分 */
    public double totalPoints;
    /** curMonthPoints : 连赚通-当月积分 */
    public double curMonthPoints;
    /** rankList : 排名列表3条：[{},{},{}]*/
    public List<RankVO> rankList;

    public MyRankVO() {
    }

    /**
     * Expects non-null json. Each key is read only if present, so absent ones keep null or 0.0. If
     * rankList is not an array or holds a non-object, the JSONException is printed and the partly
     * filled result is returned, with rankList holding the entries parsed so far.
     */
    public static MyRankVO buildFromJson(JSONObject json) {
        MyRankVO myRank = new MyRankVO();
        try {
            if (json.has("helpH5Url")) {
                myRank.helpH5Url = json.optString("helpH5Url");
            }
            if (json.has("totalPoints")) {
                myRank.totalPoints = json.optDouble("totalPoints");
            }
            if (json.has("curMonthPoints")) {
                myRank.curMonthPoints = json.optDouble("curMonthPoints");
            }
            if (json.has("rankList")) {
                JSONArray array = json.getJSONArray("rankList");
                myRank.rankList = new ArrayList<RankVO>();
                for (int i = 0; i < array.length(); i++) {
                    RankVO rankVO = RankVO.buildFromJson(array.getJSONObject(i));
                    myRank.rankList.add(rankVO);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myRank;
    }
}
