/*
 * Maps a grade type's number and name between JSON and an object, using the same two keys in each
 * direction, and copies them between instances.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeTypeVO extends BaseVO {
    public int gradeType;
    public String gradeTypeName;

    /**
     * Null input gives null; a missing "gradeType" reads as 0.
     */
    public static GradeTypeVO buildFromJsonObject(JSONObject obj) {
        GradeTypeVO vo = null;
        if (obj != null) {
            vo = new GradeTypeVO();
            vo.gradeType = obj.optInt("gradeType");
            vo.gradeTypeName = obj.optString("gradeTypeName");
        }
        return vo;
    }

    /**
     * Returns null only for a null argument; the keys match those read by buildFromJsonObject.
     */
    public static JSONObject buildFromVO(GradeTypeVO vo) {
        JSONObject obj = null;
        if (vo != null) {
            obj = new JSONObject();
            try {
                obj.put("gradeType", vo.gradeType);
                obj.put("gradeTypeName", vo.gradeTypeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * A null source leaves both fields unchanged.
     */
    public void copyValue(GradeTypeVO vo) {
        if (vo != null) {
            this.gradeType = vo.gradeType;
            this.gradeTypeName = vo.gradeTypeName;
        }
    }
}
