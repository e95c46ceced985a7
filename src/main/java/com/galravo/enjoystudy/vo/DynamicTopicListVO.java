/*
 * Holds a page of DynamicTopicVO entries with an isMore flag, converts it to and from JSON, and
 * copies it between instances. Each entry passes through DynamicTopicVO's own converters. A
 * missing list stays null instead of becoming empty, and copyValue copies each entry into a new
 * DynamicTopicVO.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态话题VO列表
 */
public class DynamicTopicListVO extends BaseVO {

    public int isMore;
    public List<DynamicTopicVO> topicList;

    public static DynamicTopicListVO buildFromJsonObject(JSONObject obj) {
        DynamicTopicListVO ds = null;
        if (obj != null) {
            ds = new DynamicTopicListVO();
            // A missing or non-numeric isMore reads as 0.
            ds.isMore = obj.optInt("isMore");
            JSONArray topicListObj = obj.optJSONArray("topicList");
            if (topicListObj != null) {
                ds.topicList = new ArrayList<DynamicTopicVO>();
                int len = topicListObj.length();
                for (int i = 0; i < len; i++) {
                    DynamicTopicVO dynamicTopicVO = DynamicTopicVO.buildFromJsonObject(topicListObj.optJSONObject(i));
                    // Non-object array entries reach DynamicTopicVO.buildFromJsonObject as null
                    // and come back null, so they are skipped; an array of an object, a number and
                    // an object yields two topics.
                    if (dynamicTopicVO != null) {
                        ds.topicList.add(dynamicTopicVO);
                    }
                }
            }
        }
        return ds;
    }

    public static JSONObject buildFromVO(DynamicTopicListVO ds) {
        JSONObject obj = null;
        if (ds != null) {
            obj = new JSONObject();
            try {
                obj.put("isMore", ds.isMore);

                JSONArray topicListObj = null;
                if (ds.topicList != null) {
                    topicListObj = new JSONArray();

                    for (int i = 0, len = ds.topicList.size(); i < len; i++) {
                        DynamicTopicVO dynamicTopicVO = ds.topicList.get(i);

                        topicListObj.put(i, DynamicTopicVO.buildFromVO(dynamicTopicVO));
                    }
                }
                // A null topicList puts a null value, which org.json's put treats as removing the
                // key, so the field is omitted.
                obj.put("topicList", topicListObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public void copyValue(DynamicTopicListVO ds) {
        if (ds != null) {
            isMore = ds.isMore;

            // Only a non-null source list replaces the contents; the existing list object is
            // cleared and reused, or created if absent, so a null source keeps the old entries.
            if (ds.topicList != null) {
                if (topicList == null) {
                    topicList = new ArrayList<DynamicTopicVO>();
                } else {
                    topicList.clear();
                }
                for (int i = 0, len = ds.topicList.size(); i < len; i++) {
                    DynamicTopicVO dynamicTopicVO = ds.topicList.get(i);
                    DynamicTopicVO dt = new DynamicTopicVO();
                    dt.copyValue(dynamicTopicVO);
                    topicList.add(dt);
                }
            }
        }
    }
}
