/*
 * Parses a handout item with its description, update time and picture URLs from JSON.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandoutVO extends BaseVO {
    public long itemID;
    public String description;
    public ArrayList<String> imgs;
    public long updateTimeStamp;

    /**
     * A null json throws. imgs is always a non-null list, empty when "picList" is missing or not
     * an array.
     */
    public static HandoutVO buildFromJson(JSONObject json) {
        HandoutVO vo = new HandoutVO();
        vo.itemID = json.optLong("itemID");
        vo.description = json.optString("description");
        vo.updateTimeStamp = json.optLong("updateTimeStamp");
        vo.imgs = new ArrayList<>();
        JSONArray picArray = json.optJSONArray("picList");
        if (picArray != null) {
            for (int i = 0; i < picArray.length(); i++) {
                // Entries are read with optString, so list order follows the JSON array.
                vo.imgs.add(picArray.optString(i));
            }
        }
        return vo;
    }
}
