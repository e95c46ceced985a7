/*
 * Parses an emoticon package's details and its list of emoticons from JSON, in one direction only.
 * buildFromJsonObject fills the package fields and passes each object in the "emoticons" array to
 * EmoticonVO.buildFromJsonObject. The package names come from snake_case keys in three variants,
 * "group_name_tw", "group_name_cn" and "group_name_en".
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoticonsPackageVO extends BaseVO {
    public int packageID; // 表情包ID
    public String versionCode; // 版本号
    public String groupNameTW;
    public String groupNameCN;
    public String groupNameEN;
    public int groupType;
    public int showName;
    /**
     * Filled by buildFromJsonObject, which makes it non-null, possibly empty, on every object it
     * returns.
     */
    public List<EmoticonVO> emoticons;

    /**
     * Returns null only for null input. A missing "emoticons" array still yields an empty list,
     * and non-object entries in the array are skipped.
     */
    public static EmoticonsPackageVO buildFromJsonObject(JSONObject jsonObject) {
        EmoticonsPackageVO vo = null;
        if (jsonObject != null) {
            vo = new EmoticonsPackageVO();
            vo.packageID = jsonObject.optInt("packageID");
            vo.versionCode = jsonObject.optString("versionCode");
            vo.groupNameTW = jsonObject.optString("group_name_tw");
            vo.groupNameCN = jsonObject.optString("group_name_cn");
            vo.groupNameEN = jsonObject.optString("group_name_en");
            vo.groupType = jsonObject.optInt("group_type");
            vo.showName = jsonObject.optInt("show_name");
            vo.emoticons = new ArrayList<>();
            JSONArray emoticonsJsonArray = jsonObject.optJSONArray("emoticons");
            if (emoticonsJsonArray != null) {
                for (int i = 0, size = emoticonsJsonArray.length(); i < size; i++) {
                    JSONObject obj = emoticonsJsonArray.optJSONObject(i);
                    if (obj != null) {
                        EmoticonVO emoticonVO = EmoticonVO.buildFromJsonObject(obj);
                        if (emoticonVO != null) {
                            vo.emoticons.add(emoticonVO);
                        }
                    }
                }
            }
        }
        return vo;
    }

    public static class EmoticonVO extends BaseVO {
        public String png;
        public String cht;
        public String chs;
        public String gif;
        public String code;

        /**
         * Reads the "chs", "cht", "gif" and "png" keys; a missing key becomes an empty string.
         */
        public static EmoticonVO buildFromJsonObject(JSONObject jsonObject) {
            EmoticonVO vo = null;
            if (jsonObject != null) {
                vo = new EmoticonVO();
                vo.chs = jsonObject.optString("chs");
                vo.cht = jsonObject.optString("cht");
                vo.gif = jsonObject.optString("gif");
                vo.png = jsonObject.optString("png");
            }
            return vo;
        }
    }
}
