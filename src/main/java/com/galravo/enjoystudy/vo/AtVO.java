/*
 * Holds an @-mention record of a user id, a message time and a draft text, and turns it to and
 * from JSON. The string overload wraps the JSONObject builder. toJson writes the same three keys,
 * so its output can be read back by buildFromJson(String).
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtil2;

public class AtVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    public String userId;
    public long msgTime;
    public String draft;

    public static AtVO buildFromJson(JSONObject jsonObject) {
        AtVO atVO = new AtVO();

        atVO.userId = jsonObject.optString("userId");
        atVO.msgTime = jsonObject.optLong("msgTime");
        atVO.draft = jsonObject.optString("draft");
        return atVO;
    }

    /**
     * Returns null for a null or empty string, and also for text that does not parse as a JSON
     * object. The bad text is logged, not thrown.
     */
    public static AtVO buildFromJson(String jsonString) {
    	AtVO atVO = null;
    	if (!TextUtils.isEmpty(jsonString)) {
			try {
				atVO = buildFromJson(new JSONObject(jsonString));
			} catch (JSONException e) {
				LogUtil2.debug("AtVO", "buildFromJson json:not JSONObject" + jsonString);
			}
		}
    	return atVO;
	}

    /**
     * This serializes the argument, not this instance, so a call needs an AtVO passed in even on
     * an existing object.
     */
    public String toJson(AtVO atVO) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", atVO.userId);
            jsonObject.put("msgTime", atVO.msgTime);
            jsonObject.put("draft", atVO.draft);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
