/*
 * Turns city, subject and grade-type records into uniform id/text options for filter drop-downs.
 * Each source type has a single-item converter that maps its id and name fields and returns null
 * for null input. A list overload runs that converter over each element. The list overloads return
 * null for a null list and an empty list for an empty one, and they drop null elements, so [cityA,
 * null, cityB] yields two options in that order. copyValue lets an existing option take another's
 * id and text in place.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面动态过滤条件下拉框选项类
 */
public class DynamicFilterOptionVO extends BaseVO {

	// 选项id
	public int id;
	// 选项名称
	public String text;

	/**
	 * Leaves id at 0 and text null until assigned or filled by copyValue.
	 */
	public DynamicFilterOptionVO() {

	}

	public DynamicFilterOptionVO(int id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * 根据传入的DynamicFIlterOptionVO复制本类的属性值
	 * 
	 * @param dynamicFilterOptionVO
	 */
	public void copyValue(DynamicFilterOptionVO dynamicFilterOptionVO) {

		// A null source leaves this option unchanged instead of clearing it.
		if (dynamicFilterOptionVO != null) {

			this.id = dynamicFilterOptionVO.id;
			this.text = dynamicFilterOptionVO.text;
		}
	}

	/**
	 * 根据CityVO对象数据转换成动态过滤选项数据对象
	 * 
	 * @param cityVO
	 * @return
	 */
	public static DynamicFilterOptionVO convertFromCityVO(CityVO cityVO) {

		// Stays null unless cityVO is non-null, so callers must check the result.
		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (cityVO != null) {

			dynamicFilterOptionVO = new DynamicFilterOptionVO();
			dynamicFilterOptionVO.id = cityVO.cityID;
			dynamicFilterOptionVO.text = cityVO.cityName;
		}

		return dynamicFilterOptionVO;
	}

	/**
	 * 根据CityVO List 对象数据转换成动态过滤选项数据对象List
	 * 
	 * @param cityVOList
	 * @return
	 */
	public static List<DynamicFilterOptionVO> convertFromCityVO(
			List<CityVO> cityVOList) {

		// Stays null for a null input list, which lets callers tell "no list" from an empty one.
		List<DynamicFilterOptionVO> dynamicFilterOptionVOList = null;
		int cityVOListCount = 0;
		CityVO cityVO = null;
		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (cityVOList != null) {

			dynamicFilterOptionVOList = new ArrayList<DynamicFilterOptionVO>();

			// The size is read once before the loop, so the input list must not change while
			// converting.
			cityVOListCount = cityVOList.size();

			for (int i = 0; i < cityVOListCount; i++) {

				cityVO = cityVOList.get(i);

				dynamicFilterOptionVO = DynamicFilterOptionVO
						.convertFromCityVO(cityVO);

				// Null elements convert to null and are skipped, so the output can be shorter than
				// the input but keeps the order.
				if (dynamicFilterOptionVO != null) {

					dynamicFilterOptionVOList.add(dynamicFilterOptionVO);
				}
			}
		}

		return dynamicFilterOptionVOList;
	}

	/**
	 * 根据SubjectVO对象数据转换成动态过滤选项数据对象
	 * 
	 * @param subjectVO
	 * @return
	 */
	public static DynamicFilterOptionVO convertFromSubjectVO(
			SubjectVO subjectVO) {

		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (subjectVO != null) {

			dynamicFilterOptionVO = new DynamicFilterOptionVO();
			// The subject id and name become the option id and display text.
			dynamicFilterOptionVO.id = subjectVO.subjectID;
			dynamicFilterOptionVO.text = subjectVO.subjectName;
		}

		return dynamicFilterOptionVO;
	}

	/**
	 * 根据SubjectVO List 对象数据转换成动态过滤选项数据对象List
	 * 
	 * @param subjectVOList
	 * @return
	 */
	public static List<DynamicFilterOptionVO> convertFromSubjectVO(
			List<SubjectVO> subjectVOList) {

		List<DynamicFilterOptionVO> dynamicFilterOptionVOList = null;
		int subjectVOListCount = 0;
		SubjectVO subjectVO = null;
		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (subjectVOList != null) {

			dynamicFilterOptionVOList = new ArrayList<DynamicFilterOptionVO>();

			subjectVOListCount = subjectVOList.size();

			for (int i = 0; i < subjectVOListCount; i++) {

				subjectVO = subjectVOList.get(i);

				dynamicFilterOptionVO = DynamicFilterOptionVO
						.convertFromSubjectVO(subjectVO);

				if (dynamicFilterOptionVO != null) {

					dynamicFilterOptionVOList.add(dynamicFilterOptionVO);
				}
			}
		}

		return dynamicFilterOptionVOList;
	}

	/**
	 * 根据GradeTypeVO对象数据转换成动态过滤选项数据对象
	 * 
	 * @param gradeTypeVO
	 * @return
	 */
	public static DynamicFilterOptionVO convertFromGradeTypeVO(
			GradeTypeVO gradeTypeVO) {

		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (gradeTypeVO != null) {

			dynamicFilterOptionVO = new DynamicFilterOptionVO();
			// gradeType itself serves as the option id and gradeTypeName as the text.
			dynamicFilterOptionVO.id = gradeTypeVO.gradeType;
			dynamicFilterOptionVO.text = gradeTypeVO.gradeTypeName;
		}

		return dynamicFilterOptionVO;
	}

	/**
	 * 根据GradeTypeVO List 对象数据转换成动态过滤选项数据对象List
	 * 
	 * @param gradeTypeVOList
	 * @return
	 */
	public static List<DynamicFilterOptionVO> convertFromGradeTypeVO(
			List<GradeTypeVO> gradeTypeVOList) {

		List<DynamicFilterOptionVO> dynamicFilterOptionVOList = null;
		int gradeTypeVOListCount = 0;
		GradeTypeVO gradeTypeVO = null;
		DynamicFilterOptionVO dynamicFilterOptionVO = null;

		if (gradeTypeVOList != null) {

			dynamicFilterOptionVOList = new ArrayList<DynamicFilterOptionVO>();

			gradeTypeVOListCount = gradeTypeVOList.size();

			for (int i = 0; i < gradeTypeVOListCount; i++) {

				gradeTypeVO = gradeTypeVOList.get(i);

				dynamicFilterOptionVO = DynamicFilterOptionVO
						.convertFromGradeTypeVO(gradeTypeVO);

				if (dynamicFilterOptionVO != null) {

					// Only non-null conversions are added, matching the city and subject
					// overloads.
					dynamicFilterOptionVOList.add(dynamicFilterOptionVO);
				}
			}
		}

		return dynamicFilterOptionVOList;
	}
}
