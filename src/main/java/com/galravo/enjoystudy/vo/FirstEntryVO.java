/*
 * Parses three display strings, two count texts and a title, from JSON into a FirstEntryVO.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class FirstEntryVO extends BaseVO {
    public String oneTeacherCountText;
    public String classTeacherCountText;
    public String title;

    /**
     * Returns null when parsing throws, for example when json is null, because vo is reset in the
     * catch.
     */
    public static FirstEntryVO buildFromJson(JSONObject json) {
        FirstEntryVO vo;
        try {
            vo = new FirstEntryVO();
            vo.oneTeacherCountText = json.optString("oneTeacherCountText");
            vo.classTeacherCountText = json.optString("classTeacherCountText");
            vo.title = json.optString("title");
        } catch (Exception e) {
            e.printStackTrace();
            vo = null;
        }
        return vo;
    }
}
