/*
 * Maps a topic detail payload to and from JSON. The payload holds one topic, a more-results flag
 * and a list of DynamicVO entries, and each nested element is handed to DynamicTopicVO or
 * DynamicVO. copyValue rebuilds the list with fresh DynamicVO instances instead of sharing the
 * source's elements.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态话题信息VO
 */
public class DynamicTopicDetailVO extends BaseVO {

    public DynamicTopicVO topicInfo; //话题信息
    public int isMore; //是否还有更多的动态
    public List<DynamicVO> threadList; //动态列表

    public static DynamicTopicDetailVO buildFromJsonObject(JSONObject obj) {
        DynamicTopicDetailVO dtd = null;
        if (obj != null) {
            dtd = new DynamicTopicDetailVO();
            // optJSONObject gives null for a missing or non-object topicInfo, and
            // DynamicTopicVO.buildFromJsonObject then returns null, so topicInfo may be null.
            dtd.topicInfo = DynamicTopicVO.buildFromJsonObject(obj.optJSONObject("topicInfo"));
            // optInt yields 0 when isMore is missing or not numeric.
            dtd.isMore = obj.optInt("isMore");

            JSONArray threadListObj = obj.optJSONArray("threadList");
            // A missing threadList leaves the field null rather than empty, so callers must handle
            // both null and an empty list.
            if (threadListObj != null) {
                dtd.threadList = new ArrayList<DynamicVO>();
                int len = threadListObj.length();
                for (int i = 0; i < len; i++) {
                    DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadListObj.optJSONObject(i));
                    // Entries that DynamicVO.buildFromJsonObject turns into null are dropped, so
                    // the list can be shorter than the array; three array entries with one dropped
                    // give two items.
                    if (dynamicVO != null) {
                        dtd.threadList.add(dynamicVO);
                    }
                }
            }
        }
        return dtd;
    }

    public static JSONObject buildFromVO(DynamicTopicDetailVO dtd) {
        JSONObject obj = null;
        if (dtd != null) {
            obj = new JSONObject();
            try {
                // A null topicInfo yields a null value here, which org.json's put treats as
                // removing the key.
                obj.put("topicInfo", DynamicTopicVO.buildFromVO(dtd.topicInfo));
                obj.put("isMore", dtd.isMore);

                JSONArray threadListObj = null;
                if (dtd.threadList != null) {
                    threadListObj = new JSONArray();

                    for (int i = 0, len = dtd.threadList.size(); i < len; i++) {
                        DynamicVO dynamicVO = dtd.threadList.get(i);
                        threadListObj.put(i, DynamicVO.buildFromVO(dynamicVO));
                    }
                }
                // With a null threadList the same null put leaves threadList out of the output.
                obj.put("threadList", threadListObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public void copyValue(DynamicTopicDetailVO dtd) {
        if (dtd != null) {
            // topicInfo is non-null afterwards; a null source topicInfo leaves its current values
            // untouched.
            if (topicInfo == null) {
                topicInfo = new DynamicTopicVO();
            }
            topicInfo.copyValue(dtd.topicInfo);
            isMore = dtd.isMore;

            // A null source list leaves the current list as it is, so the copy is not a full
            // mirror. Otherwise the existing list is cleared and refilled in place, and other
            // references to it see the new contents.
            if (dtd.threadList != null) {
                if (threadList == null) {
                    threadList = new ArrayList<DynamicVO>();
                } else {
                    threadList.clear();
                }
                for (int i = 0, len = dtd.threadList.size(); i < len; i++) {
                    DynamicVO dynamicVO = dtd.threadList.get(i);
                    DynamicVO dvo = new DynamicVO();
                    dvo.copyValue(dynamicVO);
                    threadList.add(dvo);
                }
            }
        }
    }
}
