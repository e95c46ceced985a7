/*
 * Keeps two copies of each teacher and class filter choice: the applied values and the pending
 * temp* values being edited. enter copies pending into applied, and cancel copies applied back
 * into pending. init and initCity reset only the pending values, so a reset takes effect only
 * after enter. isSelected compares the applied values against the defaults to tell whether any
 * filter is active. levelType, orderType, keyword and subjectID sit outside this copy cycle.
 */
package com.galravo.enjoystudy.vo;

public class ScreenTeacherFIlter extends BaseVO{
	public int filterCityId;
	public int filterGradeId;
	public int authType;
	public int schoolAgeType;
	public int sexType;
	public int teacheModeType;
	public int classPriceType;
	public int classType;
	public int classStuCountType;
	public int classOpenType;
	/**
	 * Baseline city and grade. init restores them, and isSelected treats them as the unfiltered
	 * state. While they stay 0, the baseline is city 0 and grade 0.
	 */
	public int nativeCityId;
	public int nativeGradeId;
	
	public int tempFilterCityId;
	public int tempFilterGradeId;
	public int tempAuthType;
	public int tempSchoolAgeType;
	public int tempSexType;
	public int tempTeachModeType;
	public int tempClassPriceType;
	public int tempClassType;
	public int tempClassStuCountType;
	public int tempClassOpenType;
	
	public int levelType;
	public int orderType;
	public String keyword;
	public int subjectID;
	
	public void enter(){
		filterCityId = tempFilterCityId;
		filterGradeId = tempFilterGradeId;
		authType = tempAuthType; 
		schoolAgeType = tempSchoolAgeType;
		sexType = tempSexType;
		teacheModeType = tempTeachModeType;
		classPriceType = tempClassPriceType;
		classType = tempClassType;
		classStuCountType = tempClassStuCountType;
		classOpenType = tempClassOpenType;
	}
	
	public void cancel(){
		tempFilterCityId = filterCityId;
		tempFilterGradeId = filterGradeId;
		tempAuthType = authType; 
		tempSchoolAgeType = schoolAgeType;
		tempSexType = sexType;
		tempTeachModeType = teacheModeType;
		tempClassPriceType = classPriceType;
		tempClassType = classType;
		tempClassStuCountType = classStuCountType;
		tempClassOpenType = classOpenType;
	}
	
	/**
	 * A value of 0 is what isSelected counts as no filter, so after init followed by enter,
	 * isSelected returns false for courseType 0 and 1.
	 */
	public void init(){
		tempFilterCityId = nativeCityId;
		tempFilterGradeId = nativeGradeId;
		tempAuthType = 0; 
		tempSchoolAgeType = 0;
		tempSexType = 0;
		tempTeachModeType = 0;
		tempClassPriceType = 0;
		tempClassType = 0;
		tempClassStuCountType = 0;
		tempClassOpenType = 0;
	}
	
	public void initCity(){
		tempFilterCityId = nativeCityId;
	}
	
	/**
	 * courseType 0 checks the four teacher filters and 1 checks the four class filters; both also
	 * check city and grade. Any other courseType returns true. Example: courseType 0 with every
	 * teacher filter at 0 and the grade at native, but filterCityId differing from nativeCityId,
	 * returns true.
	 */
	public boolean isSelected(int courseType){
		if(courseType == 0){
			if(authType == 0 && schoolAgeType == 0 && sexType == 0 && teacheModeType == 0 && (filterGradeId == nativeGradeId) && (filterCityId == nativeCityId))
				return false;
			else
				return true;
		}else if(courseType == 1){
			if(classPriceType == 0 && classType == 0 && classStuCountType == 0 && classOpenType == 0 && (filterGradeId == nativeGradeId) && (filterCityId == nativeCityId))
				return false;
			else
				return true;
		}
		
		return true;
	}
}
