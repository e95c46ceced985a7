/*
 * Holds the current teacher search filter: eleven int criteria, a keyword, and maps from each
 * criterion code to its display label. The no-arg constructor fills the maps from the application
 * singleton's city grades and teacherSelectItems, while the nine-argument constructor sets
 * criteria only and builds no maps. Each get...Name method looks its code up in its map and
 * returns the empty string when the map was not built or has no entry. equals compares the eleven
 * criteria and ignores the maps and the keyword.
 */
package com.galravo.enjoystudy.vo;

import com.galravo.enjoystudy.base.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherFilterParam extends BaseVO {
	
	/**
	 * Stays null unless the singleton had a city when the no-arg constructor ran.
	 */
	public HashMap<Integer, String> gradeMap;
	public HashMap<Integer, String> sexMap;
	public HashMap<Integer, String> ageMap;
	public HashMap<Integer, String> distanceMap;
	public HashMap<Integer, String> courseMap;
	public HashMap<Integer, String> authenMap;
	public HashMap<Integer, String> orderMap;
	public HashMap<Integer, String> teachModeMap;
	public int subjectID;
	public int gradeID;
	public int sex;
	public int ageType;
	public int courseType;
	public int authenType;
	public int level;
	public int orderType;
	public int cityID;
	//距离筛选类型
	//0:全部;  1:只看同城   2：只看同区
		public int distanceType;
	//教学方式 0:全部;  1:上门   2：云课堂
		public int teachMode;

        public String keyword;//关键词
	public TeacherFilterParam(){
		initData();
	}
	
	/**
	 * Example: a gradeID of 3 gives "" both when the map has no grade 3 and when the map is null.
	 */
	public String getGradeName(){
		if(gradeMap!=null){
			String gradeName = gradeMap.get(gradeID);
			return gradeName == null ? "" : gradeName;
		}
		return "";
	}
	
	public String getSexName(){
		if(sexMap!=null){
			String sexName = sexMap.get(sex);
			return sexName==null?"":sexName;
		}
		return "";
	}
	
	public String getFilterAgeType(){
		if(ageMap!=null){
			String ageName = ageMap.get(ageType);
			return ageName==null?"":ageName;
		}
		return "";
	}
	
	public String getCourseTypeName(){
		if(courseMap!=null){
			String courseName = courseMap.get(courseType);
			return courseName==null?"":courseName;
		}
		return "";
	}
	
	public String getAuthenTypeName(){
		if(authenMap!=null){
			String authentName = authenMap.get(authenType);
			return authentName == null?"":authentName;
		}
		return "";
	}
	
	
	public String getRangeTypeName(){
		if(distanceMap!=null){
			String distanceName = distanceMap.get(distanceType);
			return distanceName == null?"":distanceName;
		}
		return "";
	}
	
	public String getTeachModeName(){
		if(teachModeMap!=null){
			String teachModeName = teachModeMap.get(teachMode);
			return teachModeName == null?"":teachModeName;
		}
		return "";
	}
	
	public String getOrderTypeName(){
		if(orderMap!=null){
			String orderName = orderMap.get(orderType);
			return orderName == null?"":orderName;
		}
		return "";
	}
	
	/**
	 * Reads global state, so the result depends on what the singleton held at construction time; a
	 * map whose select type is absent from teacherSelectItems stays null.
	 */
	private void initData(){
		if(MyApplication.getInstance().city!=null){
			gradeMap = new HashMap<Integer, String>();
			ArrayList<CityVO.Grade> grades = MyApplication.getInstance().city.grades;
			// With a city but no grades, the map is created empty and getGradeName returns "".
			if(grades!=null&&grades.size()>0){
				for(int i=0;i<grades.size();i++){
					gradeMap.put(grades.get(i).gradeID, grades.get(i).gradeName);
				}
			}
		}
		// A later item with the same selectType replaces that map with a new one.
		for(int i=0;i<MyApplication.getInstance().teacherSelectItems.size();i++){
			TeacherSelectItem item = MyApplication.getInstance().teacherSelectItems.get(i);
			// For sex, age, course type and authentication the labels are fixed here, and the
			// item's selectItems are not read.
			if(item.selectType.equals("sex")){
				sexMap = new HashMap<Integer, String>();
				sexMap.put(0, "全部");
				sexMap.put(1, "男");
				sexMap.put(2, "女");
			}else if(item.selectType.equals("ageType")){
				ageMap = new HashMap<Integer, String>();
				ageMap.put(0, "全部");
				ageMap.put(1, "35岁以上");
				ageMap.put(2, "35岁以下");
			}else if(item.selectType.equals("courseType")){
				courseMap = new HashMap<Integer, String>();
				courseMap.put(0, "全部");
				courseMap.put(1, "1对1");
				courseMap.put(2, "班课");
			}else if(item.selectType.equals("authenType")){
				authenMap = new HashMap<Integer, String>();
				authenMap.put(0, "全部");
				authenMap.put(1, "已认证");
			}else if(item.selectType.equals("orderType")){
				orderMap = new HashMap<Integer, String>();
				// Order, distance and teach-mode labels come from the item's selectItems; when a
				// type repeats, the last name wins.
				for(int j=0;j<item.selectItems.size();j++){
					orderMap.put(item.selectItems.get(j).type, item.selectItems.get(j).name);
				}
			}else if(item.selectType.equals("distanceType")){
				distanceMap = new HashMap<Integer, String>();
				for(int j=0;j<item.selectItems.size();j++){
					// Each distance label is the item's name with a fixed suffix appended.
					distanceMap.put(item.selectItems.get(j).type, item.selectItems.get(j).name+"内");
				}
			}else if(item.selectType.equals("teachMode")){
				teachModeMap = new HashMap<Integer, String>();
				for(int j=0;j<item.selectItems.size();j++){
					teachModeMap.put(item.selectItems.get(j).type, item.selectItems.get(j).name);
				}
			}
		}
	}
	
	/**
	 * Does not call initData, so every map is null and each name getter returns ""; cityID,
	 * distanceType and keyword stay 0 or null.
	 */
	public TeacherFilterParam(int subjectID,
			int gradeID,
			int sex,
			int ageType,
			int courseType,
			int authenType,
			int level,
			int orderType,
			int teachMode){
		this.subjectID = subjectID;
		this.gradeID = gradeID;
		this.sex = sex;
		this.ageType = ageType;
		this.courseType = courseType;
		this.authenType = authenType;
		this.level = level;
		this.orderType = orderType;
		this.teachMode =  teachMode;
	}
	
	/**
	 * Copies the eleven int criteria only; the maps and keyword keep their own values, and a null
	 * argument changes nothing.
	 */
	public void setTeacherFilterParam(TeacherFilterParam filterParam){
		if(filterParam!=null){
			this.subjectID = filterParam.subjectID;
			this.gradeID = filterParam.gradeID;
			this.sex = filterParam.sex;
			this.ageType = filterParam.ageType;
			this.courseType = filterParam.courseType;
			this.authenType = filterParam.authenType;
			this.level = filterParam.level;
			this.orderType = filterParam.orderType;
			this.cityID = filterParam.cityID;
			this.distanceType = filterParam.distanceType;
			this.teachMode =  filterParam.teachMode;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Also returns false for null, since null is not an instance of any type.
		if (!(o instanceof TeacherFilterParam)) return false;

        TeacherFilterParam that = (TeacherFilterParam) o;

        if (ageType != that.ageType) return false;
        if (authenType != that.authenType) return false;
        if (cityID != that.cityID) return false;
        if (courseType != that.courseType) return false;
        if (gradeID != that.gradeID) return false;
        if (level != that.level) return false;
        if (orderType != that.orderType) return false;
        if (sex != that.sex) return false;
        if (subjectID != that.subjectID) return false;
        if (distanceType != that.distanceType) return false;
        if (teachMode != that.teachMode) return false;
        
		return true;
	}

	/**
	 * Combines ten fields with the multiplier 31 and leaves teachMode out, so params that differ
	 * only in teach mode are unequal but share a hash, which the equals contract allows.
	 */
	@Override
	public int hashCode() {
		int result = subjectID;
		result = 31 * result + gradeID;
		result = 31 * result + sex;
		result = 31 * result + ageType;
		result = 31 * result + courseType;
		result = 31 * result + authenType;
		result = 31 * result + level;
		result = 31 * result + orderType;
		result = 31 * result + cityID;
		result = 31 * result + distanceType;

        return result;
	}
	
	
}
