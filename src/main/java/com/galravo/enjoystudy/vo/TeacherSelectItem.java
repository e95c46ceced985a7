/*
 * Turns one JSON filter group into a TeacherSelectItem holding its type, display name and a list
 * of SelectItem entries, each built by SelectItem.buildFromJson.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师筛选项
 */
public class TeacherSelectItem extends BaseVO {
    public String selectType;
    public String name;
    public ArrayList<SelectItem> selectItems;

    /**
     * A null json gives an object whose fields are all null instead of throwing. selectItems stays
     * null unless the array exists and has at least one element. Elements that are not JSON
     * objects are skipped rather than passed on, so the list can be shorter than the array.
     */
    public static TeacherSelectItem buildFromJson(JSONObject json) {
        TeacherSelectItem teacherSelectItem = new TeacherSelectItem();
        if (json != null) {
            teacherSelectItem.selectType = json.optString("selectType");
            teacherSelectItem.name = json.optString("name");
            JSONArray jsonArray = json.optJSONArray("selectItems");
            if (jsonArray != null && jsonArray.length() > 0) {
                teacherSelectItem.selectItems = new ArrayList<SelectItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject selectItemJsonObject = jsonArray.optJSONObject(i);
                    if (selectItemJsonObject != null) {
                        SelectItem selectItem = SelectItem.buildFromJson(selectItemJsonObject);
                        teacherSelectItem.selectItems.add(selectItem);
                    }
                }
            }
        }
        return teacherSelectItem;
    }
}
