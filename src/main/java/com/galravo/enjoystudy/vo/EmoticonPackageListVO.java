/*
 * Converts a JSON list of emoticon packages into objects and back, and copies one list into
 * another. Parsing goes top-down: the outer buildFromJsonObject reads the "emoticonpackageList"
 * array and hands each entry to EmoticonPackageVO.buildFromJsonObject. Serialising mirrors this
 * through the two buildFromVO methods, which write the same keys the parsers read, so a parse
 * followed by a build keeps every field. copyValue on the outer list makes a new EmoticonPackageVO
 * for each source element, so the two lists share no element objects.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonPackageListVO extends BaseVO {
    /**
     * Starts as an empty list, so an instance made with new can be copied into or serialised
     * without a null check.
     */
    public List<EmoticonPackageVO> emoticonPackageList = new ArrayList<>();

    /**
     * Returns null when the input is null or has no "emoticonpackageList" array; an empty array
     * gives an object with an empty list.
     */
    public static EmoticonPackageListVO buildFromJsonObject(JSONObject jsonObject) {
        EmoticonPackageListVO vo = null;
        if (jsonObject != null) {
            JSONArray emoticonPackageListJsonArray = jsonObject.optJSONArray("emoticonpackageList");
            if (emoticonPackageListJsonArray != null) {
                vo = new EmoticonPackageListVO();
                vo.emoticonPackageList = new ArrayList<>();
                // Entries that are not JSON objects, such as numbers or nulls, are skipped, so the
                // list can be shorter than the JSON array.
                for (int i = 0, size = emoticonPackageListJsonArray.length();
                     i < size; i++) {
                    JSONObject obj = emoticonPackageListJsonArray.optJSONObject(i);
                    if (obj != null) {
                        EmoticonPackageListVO.EmoticonPackageVO ep = EmoticonPackageListVO.EmoticonPackageVO.buildFromJsonObject(obj);
                        if (ep != null) {
                            vo.emoticonPackageList.add(ep);
                        }
                    }
                }
            }
        }
        return vo;
    }

    /**
     * Always writes the "emoticonpackageList" key, as an empty array when the list is null or
     * empty; returns null only for a null argument.
     */
    public static JSONObject buildFromVO(EmoticonPackageListVO vo) {
        JSONObject obj = null;
        if (vo != null) {
            obj = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                if (vo.emoticonPackageList != null) {
                    for (int i = 0, size = vo.emoticonPackageList.size()
                            ; i < size; i++) {
                        EmoticonPackageListVO.EmoticonPackageVO emoticonPackageVO = vo.emoticonPackageList.get(i);
                        // Passing the current length as the index appends, so array order follows
                        // list order.
                        jsonArray.put(jsonArray.length(), EmoticonPackageListVO.EmoticonPackageVO.buildFromVO(emoticonPackageVO));
                    }
                }
                obj.put("emoticonpackageList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    public String toJSONString() {
        // buildFromVO(this) cannot return null here because this is never null.
        return buildFromVO(this).toString();
    }

    /**
     * A null argument leaves this list untouched; otherwise the previous contents are replaced.
     */
    public void copyValue(EmoticonPackageListVO from) {
        if (from != null) {
            this.emoticonPackageList.clear();
            // Copies are gathered in a separate list and added only after the loop finishes.
            List<EmoticonPackageListVO.EmoticonPackageVO> epList = new ArrayList<>();
            if (from.emoticonPackageList != null) {
                for (int i = 0, size = from.emoticonPackageList.size(); i < size; i++) {
                    EmoticonPackageListVO.EmoticonPackageVO emoticonPackageVO = from.emoticonPackageList.get(i);
                    EmoticonPackageListVO.EmoticonPackageVO epVO = new EmoticonPackageListVO.EmoticonPackageVO();
                    // A null source element still yields a new element, left at default values,
                    // because copyValue ignores null.
                    epVO.copyValue(emoticonPackageVO);
                    epList.add(epVO);
                }
            }
            this.emoticonPackageList.addAll(epList);
        }
    }

    public static class EmoticonPackageVO extends BaseVO {
        public int packageID;
        public String packageName;
        public String iconURL;
        public String downURL;
        public String versionCode;
        public int groupType;
        public int userType;
        public boolean isInstalled = false;

        /**
         * Returns null only for null input; missing keys give 0 for numbers and an empty string
         * for text, as optInt and optString do.
         */
        public static EmoticonPackageListVO.EmoticonPackageVO buildFromJsonObject(JSONObject jsonObject) {
            EmoticonPackageListVO.EmoticonPackageVO vo = null;
            if (jsonObject != null) {
                vo = new EmoticonPackageListVO.EmoticonPackageVO();
                vo.packageID = jsonObject.optInt("packageID");
                vo.packageName = jsonObject.optString("packageName");
                vo.iconURL = jsonObject.optString("iconURL");
                vo.downURL = jsonObject.optString("downURL");
                vo.versionCode = jsonObject.optString("versionCode");
                // The JSON key is "group_type", not "groupType"; buildFromVO writes the same key
                // back.
                vo.groupType = jsonObject.optInt("group_type");
                vo.userType = jsonObject.optInt("userType");
                // A missing "isInstalled" key gives false, which is also the field's initial
                // value.
                vo.isInstalled = jsonObject.has("isInstalled") ? jsonObject.optBoolean("isInstalled") : false;
            }
            return vo;
        }

        /**
         * Writes the same eight keys the parser reads, including "group_type" and "isInstalled".
         */
        public static JSONObject buildFromVO(EmoticonPackageListVO.EmoticonPackageVO vo) {
            JSONObject obj = null;
            if (vo != null) {
                obj = new JSONObject();
                try {
                    obj.put("packageID", vo.packageID);
                    obj.put("packageName", vo.packageName);
                    obj.put("iconURL", vo.iconURL);
                    obj.put("downURL", vo.downURL);
                    obj.put("versionCode", vo.versionCode);
                    obj.put("group_type", vo.groupType);
                    obj.put("userType", vo.userType);
                    obj.put("isInstalled", vo.isInstalled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return obj;
        }

        @Override
        public String toJSONString() {
            return buildFromVO(this).toString();
        }

        /**
         * All fields are primitives or Strings, so copying field by field leaves no shared mutable
         * state.
         */
        public void copyValue(EmoticonPackageListVO.EmoticonPackageVO from) {
            if (from != null) {
                this.packageID = from.packageID;
                this.packageName = from.packageName;
                this.iconURL = from.iconURL;
                this.downURL = from.downURL;
                this.versionCode = from.versionCode;
                this.groupType = from.groupType;
                this.userType = from.userType;
                this.isInstalled = from.isInstalled;
            }
        }
    }
}
