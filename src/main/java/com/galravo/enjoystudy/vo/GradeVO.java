/*
 * Parses a grade's ID and name from JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class GradeVO extends BaseVO {

    private static final long serialVersionUID = -2215481776230769926L;
    public int gradeID;
    public String gradeName;

    /**
     * There is no null check, so a null json throws a NullPointerException.
     */
    public static GradeVO buildFromJson(JSONObject json) {
        GradeVO vo = new GradeVO();
        vo.gradeID = json.optInt("gradeID");
        vo.gradeName = json.optString("gradeName");
        return vo;
    }
}
