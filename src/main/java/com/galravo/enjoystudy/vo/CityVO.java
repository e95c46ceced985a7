/*
 * Describes a city with its districts and grades, and converts it to and from JSON in two shapes.
 * BuildFromJson reads a full server object, including districtList and gradeList, into nested
 * District and Grade objects. toJson and fromJson handle only a small form carrying cityID and
 * cityName, so a round trip through them drops the lists and isSelect. Grade has its own small
 * form, in which one toJson overload derives gradeType from the id.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 城市信息
 **/
public class CityVO extends BaseVO {
    private static final long serialVersionUID = 6092167274322222000L;

    public ArrayList<District> districts;
    public ArrayList<Grade> grades;
    public int cityID;
    public String cityName;
    public boolean isSelect = false;

    public CityVO() {
    }

    /**
     * Fills only cityID and cityName; as with the empty constructor, districts and grades stay
     * null.
     */
    public CityVO(String str){
        fromJson(str);
    }

    /**
     * Shallow copy: the new object refers to the same districts and grades lists, so adding to or
     * removing from them affects both cities.
     */
    public CityVO copy() {
        CityVO vo = new CityVO();
        vo.districts = districts;
        vo.grades = grades;
        vo.cityID = cityID;
        vo.cityName = cityName;
        vo.isSelect = isSelect;
        return vo;
    }

    /**
     * Writes only cityID and cityName, the same small form that fromJson and the String
     * constructor read back.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cityID", cityID);
            obj.put("cityName", cityName);
            return obj.toString();
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Builds that same small form from loose values, with no CityVO instance needed.
     */
    public static String toJson(int id,String name) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cityID", id);
            obj.put("cityName", name);
            return obj.toString();
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * A null or empty string leaves the object unchanged. A malformed one is only printed and also
     * leaves both fields unchanged, because parsing fails before either is set. Missing keys give
     * 0 and an empty name.
     */
    public void fromJson(String str) {
        if(!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                cityID = json.optInt("cityID");
                cityName = json.optString("cityName");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * oj must be non-null. Unlike the String constructor, this always leaves districts and grades
     * as non-null lists, empty when their arrays are missing.
     */
    public static CityVO BuildFromJson(JSONObject oj){
        CityVO cityVO =  new CityVO();

        JSONArray jsonArray = oj.optJSONArray("districtList");
        cityVO.districts = new ArrayList<CityVO.District>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element makes optJSONObject return null, and District.buildFromjson
                // then throws on it; nothing here catches that, so the exception reaches the
                // caller.
                cityVO.districts.add(District.buildFromjson(jsonArray.optJSONObject(i)));
            }
        }

        cityVO.cityID = oj.optInt("cityID");
        cityVO.cityName = oj.optString("cityName");

        JSONArray gradeJsonArray = oj.optJSONArray("gradeList");
        cityVO.grades = new ArrayList<CityVO.Grade>();
        if (gradeJsonArray != null) {
            for (int i = 0; i < gradeJsonArray.length(); i++) {
                cityVO.grades.add(Grade.buildFromjson(gradeJsonArray.optJSONObject(i)));
            }
        }
        return cityVO;
    }

    public static class District extends BaseVO{
        private static final long serialVersionUID = -8542352296054827330L;

        public String districtName;
        public int districtID;

        public static District buildFromjson(JSONObject oj){
            District districtVO = new District();
            districtVO.districtName = oj.optString("districtName");
            districtVO.districtID = oj.optInt("districtID");
            return districtVO;
        }
    }


    public static class Grade extends BaseVO{
        private static final long serialVersionUID = -6136528630311140346L;
        public String gradeName;
        public int gradeID;
        public int gradeType;
        public boolean isSelect = false;

        public static Grade buildFromjson(JSONObject oj){
            Grade grade = new Grade();
            grade.gradeName = oj.optString("gradeName");
            grade.gradeID = oj.optInt("gradeID");
            grade.gradeType = oj.optInt("gradeType");
            return grade;
        }

        /**
         * Unlike the other overload, this copies gradeType from the object instead of deriving it;
         * isSelect is not written.
         */
        public static String toJson(Grade grade) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("gradeName", grade.gradeName);
                obj.put("gradeID", grade.gradeID);
                obj.put("gradeType", grade.gradeType);
                return obj.toString();
            }catch(JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        /**
         * gradeType is derived from id: 1 to 6 gives 1, 7 to 9 gives 2, 10 to 12 gives 3, and
         * anything else, including 0 or negatives, gives 4. For example, id 8 gives 2.
         */
        public static String toJson(String name,int id) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("gradeName", name);
                obj.put("gradeID", id);
                if( id > 0 && id <= 6){
                    obj.put("gradeType",1);
                } else if( id > 6 && id <= 9){
                    obj.put("gradeType",2);
                } else if( id > 9 && id <= 12){
                    obj.put("gradeType",3);
                } else {
                    obj.put("gradeType",4);
                }
                return obj.toString();
            }catch(JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

    }
}
