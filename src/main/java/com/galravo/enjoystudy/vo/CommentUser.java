/*
 * Converts one student's course comment between JSON and fields in both directions. buildFromJson
 * reads the keys, and dumpToJson writes the same keys back. buildFromJson always creates tagList,
 * so an object it builds can be dumped again even when it has no tags.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评论
 */
public class CommentUser extends BaseVO {
    public int userID;
    public String headPic;
    public String studentName;
    public String commentText;
    public int commentScore;
    public String commentAppend;

    public List<String> tagList;

    public static CommentUser buildFromJson(JSONObject json) {
        // A null input yields null here, not an object with default fields.
        if (json == null){
            return null;
        }

        CommentUser vo = new CommentUser();

        vo.userID = json.optInt("userID");
        vo.headPic = json.optString("headPic");
        vo.studentName = json.optString("studentName");
        vo.commentText = json.optString("commentText");
        vo.commentScore = json.optInt("commentScore");
        vo.commentAppend = json.optString("commentAppend");

        vo.tagList = new ArrayList<String>();
        JSONArray tagListJsonArray = json.optJSONArray("tagList");
        if (tagListJsonArray != null) {
            for (int i = 0; i < tagListJsonArray.length(); i++) {
                Object obj = tagListJsonArray.opt(i);
                // Each element must be a string. A number or a JSON null element makes the cast
                // throw ClassCastException, which leaves this method uncaught.
                vo.tagList.add((String) obj);
            }
        }

        return vo;
    }

    /**
     * org.json's put removes a key whose value is null, so null string fields are absent from the
     * output rather than written as null.
     */
    public JSONObject dumpToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
            json.put("headPic", headPic);
            json.put("studentName", studentName);
            json.put("commentText", commentText);
            json.put("commentScore", commentScore);
            json.put("commentAppend", commentAppend);

            JSONArray tagListJsonArray = new JSONArray();
            // tagList must be non-null here. An object made with the no-argument constructor has
            // no list until one is assigned, and this loop would throw NullPointerException.
            for (int i = 0; i < tagList.size(); i++) {
                tagListJsonArray.put(tagList.get(i));
            }
            json.put("tagList", tagListJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
