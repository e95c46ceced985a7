/*
 * Parses one JSON object into fourteen lists of FilterItem options, one list per array key such as
 * "levelInfo" or "classOpenInfo". buildFromJson reads the keys in a fixed sequence, and each key
 * is handled on its own, so a missing or malformed key only leaves its own list empty. Each array
 * element goes through FilterItem.buildFromJson, which copies a name, a description and an integer
 * value. Every list field is non-null on the object buildFromJson returns, so callers can iterate
 * without null checks.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenInfoVO extends BaseVO {
	/**
	 * Options read from the "levelInfo" key. Like the other thirteen lists, it keeps the array
	 * order the server sent.
	 */
	public ArrayList<FilterItem> levelInfos;
	public ArrayList<FilterItem> classLevelInfos;
	public ArrayList<FilterItem> orderInfos;
	public ArrayList<FilterItem> classOrderInfos;
	public ArrayList<FilterItem> cityInfos; 
	public ArrayList<FilterItem> gradeInfos; 
	public ArrayList<FilterItem> teacherAuthInfos;
	public ArrayList<FilterItem> schoolAgeInfos;
	public ArrayList<FilterItem> sexInfos; 
	public ArrayList<FilterItem> teachModeInfos;
	public ArrayList<FilterItem> classPriceInfos; 
	public ArrayList<FilterItem> classTypeInfos; 
	public ArrayList<FilterItem> classStuCountInfos; 
	public ArrayList<FilterItem> classOpenInfos; 
	
	/**
	 * Precondition: json must be non-null, because optJSONArray is called on it directly. Example:
	 * {"cityInfo":[{"value":3}]} gives cityInfos one item with value 3 and desc "", and leaves the
	 * other thirteen lists empty.
	 */
	public static ScreenInfoVO  buildFromJson(JSONObject json) {
		ScreenInfoVO vo = new ScreenInfoVO();
		
		// The vo was just created, so this branch always allocates. The same ensure-then-clear
		// pattern repeats for every list below, so each block can be moved or removed without
		// affecting the others.
		if (vo.levelInfos == null) {
			vo.levelInfos = new ArrayList<FilterItem>();
		}
		vo.levelInfos.clear();
		// optJSONArray returns null both when the key is absent and when its value is not an
		// array. Either case skips the loop and leaves the list empty.
		JSONArray levelInfo = json.optJSONArray("levelInfo");
		if (levelInfo != null) {
			for (int i = 0; i < levelInfo.length(); i++) {
				// Element i of the array becomes element i of the list, so option order on screen
				// follows the server's order.
				vo.levelInfos.add(FilterItem.buildFromJson(levelInfo.optJSONObject(i)));
			}
		}
		
		if (vo.classLevelInfos == null) {
			vo.classLevelInfos = new ArrayList<FilterItem>();
		}
		vo.classLevelInfos.clear();
		JSONArray classLevelInfo = json.optJSONArray("classLevelInfo");
		if (classLevelInfo != null) {
			for (int i = 0; i < classLevelInfo.length(); i++) {
				vo.classLevelInfos.add(FilterItem.buildFromJson(classLevelInfo.optJSONObject(i)));
			}
		}
		
		if (vo.orderInfos == null) {
			vo.orderInfos = new ArrayList<FilterItem>();
		}
		vo.orderInfos.clear();
		JSONArray orderInfo = json.optJSONArray("orderInfo");
		if (orderInfo != null) {
			for (int i = 0; i < orderInfo.length(); i++) {
				vo.orderInfos.add(FilterItem.buildFromJson(orderInfo.optJSONObject(i)));
			}
		}
		
		if (vo.classOrderInfos == null) {
			vo.classOrderInfos = new ArrayList<FilterItem>();
		}
		vo.classOrderInfos.clear();
		JSONArray classOrderInfo = json.optJSONArray("classOrderInfo");
		if (classOrderInfo != null) {
			for (int i = 0; i < classOrderInfo.length(); i++) {
				vo.classOrderInfos.add(FilterItem.buildFromJson(classOrderInfo.optJSONObject(i)));
			}
		}

		if (vo.cityInfos == null) {
			vo.cityInfos = new ArrayList<FilterItem>();
		}
		vo.cityInfos.clear();
		JSONArray cityInfo = json.optJSONArray("cityInfo");
		if (cityInfo != null) {
			for (int i = 0; i < cityInfo.length(); i++) {
				vo.cityInfos.add(FilterItem.buildFromJson(cityInfo.optJSONObject(i)));
			}
		}
		
		if (vo.gradeInfos == null) {
			vo.gradeInfos = new ArrayList<FilterItem>();
		}
		vo.gradeInfos.clear();
		JSONArray gradeInfo = json.optJSONArray("gradeInfo");
		if (gradeInfo != null) {
			for (int i = 0; i < gradeInfo.length(); i++) {
				vo.gradeInfos.add(FilterItem.buildFromJson(gradeInfo.optJSONObject(i)));
			}
		}
		
		if (vo.teacherAuthInfos == null) {
			vo.teacherAuthInfos = new ArrayList<FilterItem>();
		}
		vo.teacherAuthInfos.clear();
		JSONArray teacherAuthInfo = json.optJSONArray("teacherAuthInfo");
		if (teacherAuthInfo != null) {
			for (int i = 0; i < teacherAuthInfo.length(); i++) {
				vo.teacherAuthInfos.add(FilterItem.buildFromJson(teacherAuthInfo.optJSONObject(i)));
			}
		}
		
		if (vo.schoolAgeInfos == null) {
			vo.schoolAgeInfos = new ArrayList<FilterItem>();
		}
		vo.schoolAgeInfos.clear();
		JSONArray schoolAgeInfo = json.optJSONArray("schoolAgeInfo");
		if (schoolAgeInfo != null) {
			for (int i = 0; i < schoolAgeInfo.length(); i++) {
				vo.schoolAgeInfos.add(FilterItem.buildFromJson(schoolAgeInfo.optJSONObject(i)));
			}
		}
		
		if (vo.sexInfos == null) {
			vo.sexInfos = new ArrayList<FilterItem>();
		}
		vo.sexInfos.clear();
		JSONArray sexInfo = json.optJSONArray("sexInfo");
		if (sexInfo != null) {
			for (int i = 0; i < sexInfo.length(); i++) {
				vo.sexInfos.add(FilterItem.buildFromJson(sexInfo.optJSONObject(i)));
			}
		}
		
		if (vo.teachModeInfos == null) {
			vo.teachModeInfos = new ArrayList<FilterItem>();
		}
		vo.teachModeInfos.clear();
		JSONArray teachModeInfo = json.optJSONArray("teachModeInfo");
		if (teachModeInfo != null) {
			for (int i = 0; i < teachModeInfo.length(); i++) {
				vo.teachModeInfos.add(FilterItem.buildFromJson(teachModeInfo.optJSONObject(i)));
			}
		}
		
		if (vo.classPriceInfos == null) {
			vo.classPriceInfos = new ArrayList<FilterItem>();
		}
		vo.classPriceInfos.clear();
		JSONArray classPriceInfo = json.optJSONArray("classPriceInfo");
		if (classPriceInfo != null) {
			for (int i = 0; i < classPriceInfo.length(); i++) {
				vo.classPriceInfos.add(FilterItem.buildFromJson(classPriceInfo.optJSONObject(i)));
			}
		}

		
		
		if (vo.classTypeInfos == null) {
			vo.classTypeInfos = new ArrayList<FilterItem>();
		}
		vo.classTypeInfos.clear();
		JSONArray classTypeInfo = json.optJSONArray("classTypeInfo");
		if (classTypeInfo != null) {
			for (int i = 0; i < classTypeInfo.length(); i++) {
				vo.classTypeInfos.add(FilterItem.buildFromJson(classTypeInfo.optJSONObject(i)));
			}
		}
		
		if (vo.classStuCountInfos == null) {
			vo.classStuCountInfos = new ArrayList<FilterItem>();
		}
		vo.classStuCountInfos.clear();
		JSONArray classStuCountInfo = json.optJSONArray("classStuCountInfo");
		if (classStuCountInfo != null) {
			for (int i = 0; i < classStuCountInfo.length(); i++) {
				vo.classStuCountInfos.add(FilterItem.buildFromJson(classStuCountInfo.optJSONObject(i)));
			}
		}
		
		if (vo.classOpenInfos == null) {
			vo.classOpenInfos = new ArrayList<FilterItem>();
		}
		vo.classOpenInfos.clear();
		JSONArray classOpenInfo = json.optJSONArray("classOpenInfo");
		if (classOpenInfo != null) {
			for (int i = 0; i < classOpenInfo.length(); i++) {
				vo.classOpenInfos.add(FilterItem.buildFromJson(classOpenInfo.optJSONObject(i)));
			}
		}
		
		return vo;
	}
	
	/**
	 * One selectable option: a display name, an optional description and an integer value.
	 */
	public static class FilterItem {
		public String name;
		public String desc;
		public int value;
		
		public static FilterItem buildFromJson(JSONObject json) {
			FilterItem vo = new FilterItem();
			// optString without a default still yields the empty string when "name" is missing.
			vo.name = json.optString("name");
			vo.desc = json.optString("desc", "");
			// A missing or non-numeric "value" becomes 0. A numeric string such as "5" is coerced
			// to 5.
			vo.value = json.optInt("value");
			
			return vo;
		}
	}
	

}
