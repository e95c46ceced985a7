/*
 * Maps one topic record between JSON and fields, and copies all ten fields between instances. The
 * three methods list the same fields in the same order. A new field must be added to all three and
 * to both JSON key sets, or it will be lost on a JSON round trip or a copy.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态话题信息VO
 */
public class DynamicTopicVO extends BaseVO {

    public long topicId; // 话题ID
    public String name; // 命名
    public String intro; // 简介
    /**
     * Stored under the JSON key "imageURL", and imageUrlStu under "imageURLStu"; the key casing
     * differs from the field names.
     */
    public String imageUrl; // 图片链接
    public String imageUrlStu;
    public String headPic; // 头像链接
    public long viewCount; // 浏览次数
    public long commentCount; // 评论次数
    public int widthRatio;
    public int heightRatio;

    public static DynamicTopicVO buildFromJsonObject(JSONObject obj) {
        DynamicTopicVO dt = null;
        if (obj != null) {
            dt = new DynamicTopicVO();
            // Missing or non-numeric numbers become 0 and missing strings become empty strings, so
            // a parsed instance never holds null strings; {"topicId":7} gives topicId 7, name ""
            // and viewCount 0.
            dt.topicId = obj.optLong("topicId");
            dt.name = obj.optString("name");
            dt.intro = obj.optString("intro");
            dt.imageUrl = obj.optString("imageURL");
            dt.imageUrlStu = obj.optString("imageURLStu");
            dt.headPic = obj.optString("headPic");
            dt.viewCount = obj.optLong("viewCount");
            dt.commentCount = obj.optLong("commentCount");
            dt.widthRatio = obj.optInt("widthRatio");
            dt.heightRatio = obj.optInt("heightRatio");
        }
        return dt;
    }

    public static JSONObject buildFromVO(DynamicTopicVO dt) {
        JSONObject obj = null;
        if (dt != null) {
            obj = new JSONObject();
            try {
                obj.put("topicId", dt.topicId);
                // org.json's put drops a key whose value is null, so a VO filled in code with null
                // strings serialises with fewer keys than one parsed from JSON.
                obj.put("name", dt.name);
                obj.put("intro", dt.intro);
                obj.put("imageURL", dt.imageUrl);
                obj.put("imageURLStu", dt.imageUrlStu);
                obj.put("headPic", dt.headPic);
                obj.put("viewCount", dt.viewCount);
                obj.put("commentCount", dt.commentCount);
                obj.put("widthRatio", dt.widthRatio);
                obj.put("heightRatio", dt.heightRatio);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public void copyValue(DynamicTopicVO dt) {
        if (dt != null) {
            // Strings are copied by reference; a null source leaves this instance unchanged.
            topicId = dt.topicId;
            name = dt.name;
            intro = dt.intro;
            imageUrl = dt.imageUrl;
            imageUrlStu = dt.imageUrlStu;
            headPic = dt.headPic;
            viewCount = dt.viewCount;
            commentCount = dt.commentCount;
            widthRatio = dt.widthRatio;
            heightRatio = dt.heightRatio;
        }
    }
}
