/*
 * Holds one page of a course's lesson schedule together with summary data about the course. Paging
 * fields and the lesson list are read by buildFromJsonObject, written back by buildFromVO and
 * deep-copied by copyValue, so a page can round-trip through JSON. The summary fields (hours,
 * teacher, price and so on) are never read from JSON here; they are filled from another
 * CourseProgressVO by copyInitValue or from a CourseNewVO by copyCourseNewVO. Each lesson is a
 * nested CourseVO whose material and homework are BriefVO pairs of description and picture count.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseProgressVO extends BaseVO {
	public int currentPage;
	public int isUpPage; // 向上加入课程表
	public int isDownPage;// 是否显示下面更多历史排课
	public int showNum;
	public long serverTime;
	/**
	 * Starts as an empty list, but parsing sets it to null when the JSON has no courseList array.
	 */
	public List<CourseVO> courseList = new ArrayList<CourseProgressVO.CourseVO>();
	
	public double hourCount;//课时
	public double finishHourCount;//已上课时
	public long firstCourseTime;// 开始时间
	public long lastCourseTime; // 结束时间
	public long teacherId; // 老师的ID
	public String teacherName; // 老师的名字
	public long classCourseId; // 课程id
	public String courseTitle; // 课程名字
	public int isFinshed; // 改课程是否已上完 充值用
	public int isBuyCourse;//该教师是否重新购买
	public int courseType; // 上课类型 0体验 1一对一 2班课
	public int subjectId; // 科目ID 充值用
    public double price;//课程价格(热门开设，单位：元)
    


	/**
	 * Returns null for a null argument. When courseList is present, the list is cleared and
	 * refilled, skipping entries that CourseVO.buildFromJsonObject turns into null, such as
	 * elements that are not JSON objects. When courseList is absent, the field becomes null rather
	 * than empty.
	 */
	public static CourseProgressVO buildFromJsonObject(JSONObject jsonObject) {
		CourseProgressVO vo = null;
		if (jsonObject != null) {
			vo = new CourseProgressVO();
			vo.currentPage = jsonObject.optInt("currentPage");
			vo.isUpPage = jsonObject.optInt("isUpPage");
			vo.isDownPage = jsonObject.optInt("isDownPage");
			vo.showNum = jsonObject.optInt("showNum");
			vo.serverTime = jsonObject.optLong("serverTime");
			// courseList
			JSONArray courseListJsonArray = jsonObject
					.optJSONArray("courseList");
			if (courseListJsonArray != null) {
				if (vo.courseList == null) {
					vo.courseList = new ArrayList<CourseProgressVO.CourseVO>();
				} else {
					vo.courseList.clear();
				}
				int size = courseListJsonArray.length();
				JSONObject tempJsonObject = null;
				CourseVO tempVO = null;
				for (int i = 0; i < size; i++) {
					tempJsonObject = courseListJsonArray.optJSONObject(i);
					tempVO = CourseVO.buildFromJsonObject(tempJsonObject);
					if (tempVO != null) {
						vo.courseList.add(tempVO);
					}
				}
			} else {
				vo.courseList = null;
			}
		}
		return vo;
	}

	/**
	 * Writes only the paging fields and lessons, not the summary fields, so those are lost on a
	 * round trip. Returns null for a null argument.
	 */
	public static JSONObject buildFromVO(CourseProgressVO vo) {
		JSONObject jsonObject = null;
		if (vo != null) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("currentPage", vo.currentPage);
				jsonObject.put("isUpPage", vo.isUpPage);
				jsonObject.put("isDownPage", vo.isDownPage);
				jsonObject.put("showNum", vo.showNum);
				jsonObject.put("serverTime", vo.serverTime);

				JSONArray courseListJsonArray = null;
				// courseList
				if (vo.courseList != null) {
					courseListJsonArray = new JSONArray();
					int size = vo.courseList.size();
					JSONObject tempJsonObject = null;
					CourseVO tempVO = null;
					for (int i = 0; i < size; i++) {
						tempVO = vo.courseList.get(i);
						tempJsonObject = CourseVO.buildFromVO(tempVO);
						courseListJsonArray.put(i, tempJsonObject);
					}
				}
				// JSONObject.put with a null value removes the key, so a null courseList is left
				// out of the output, and parsing that output again gives null again.
				jsonObject.put("courseList", courseListJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Copies the paging fields and builds a fresh CourseVO for each source lesson, so later edits
	 * to one object's lessons do not reach the other's. A null source list leaves this list
	 * untouched.
	 */
	public void copyValue(CourseProgressVO vo) {
		if (vo != null) {
			currentPage = vo.currentPage;
			isUpPage = vo.isUpPage;
			isDownPage = vo.isDownPage;
			showNum = vo.showNum;
			serverTime = vo.serverTime;
			if (vo.courseList != null) {
				if (courseList == null) {
					courseList = new ArrayList<CourseProgressVO.CourseVO>();
				} else {
					courseList.clear();
				}
				CourseVO tempVO = null;
				CourseVO tempNewVO = null;
				int size = vo.courseList.size();
				for (int i = 0; i < size; i++) {
					tempVO = vo.courseList.get(i);
					tempNewVO = new CourseVO();
					tempNewVO.copyValue(tempVO);
					courseList.add(tempNewVO);
				}
			}
		}
	}

	/**
	 * 复制课程概要信息（课时、老师、价格等）
	 */
	public void copyInitValue(CourseProgressVO vo) {
		// Summary-only copy that complements copyValue; paging fields and the lesson list are not
		// touched.
		if (vo != null) {
			hourCount = vo.hourCount;
			finishHourCount = vo.finishHourCount;
			isFinshed = vo.isFinshed;
			firstCourseTime = vo.firstCourseTime;
			lastCourseTime = vo.lastCourseTime;
			courseType = vo.courseType;
			teacherId = vo.teacherId;
			subjectId = vo.subjectId;
			classCourseId = vo.classCourseId;
			courseTitle = vo.courseTitle;
			teacherName = vo.teacherName;
			isBuyCourse = vo.isBuyCourse;
			price = vo.price;
		}
	}

	/**
	 * Maps CourseNewVO names onto the summary fields: totalHour to hourCount, finishedHour to
	 * finishHourCount, courseStartTime and courseEndTime to firstCourseTime and lastCourseTime,
	 * and reBuyAble to isBuyCourse. A null argument gives a new object with default fields, never
	 * null.
	 */
	public static CourseProgressVO copyCourseNewVO(CourseNewVO vo) {
		CourseProgressVO mCourseProgressVO = new CourseProgressVO();
		if (vo != null) {
			mCourseProgressVO.hourCount = vo.totalHour;
			mCourseProgressVO.finishHourCount = vo.finishedHour;
			mCourseProgressVO.isFinshed = vo.isFinshed;
			mCourseProgressVO.firstCourseTime = vo.courseStartTime;
			mCourseProgressVO.lastCourseTime = vo.courseEndTime;
			mCourseProgressVO.courseType = vo.courseType;
			mCourseProgressVO.teacherId = vo.teacherID;
			mCourseProgressVO.subjectId = vo.subjectID;
			mCourseProgressVO.classCourseId = vo.classCourseID;
			mCourseProgressVO.courseTitle = vo.courseTitle;
			mCourseProgressVO.teacherName = vo.teacherName;
			mCourseProgressVO.isBuyCourse = vo.reBuyAble;
			mCourseProgressVO.price = vo.price;
		}
		return mCourseProgressVO;
	}

	/**
	 * 每节课VO
	 * 
	 */
	public static class CourseVO extends BaseVO {
		public long courseId;// 课程ID
		public String videoTime;// 视频时间
		public long beginTime;// 开始时间
		public long endTime; // 结束时间
		public BriefVO material;// 上课资料
		public BriefVO homework;// 作业
		public String teacherCommentContent;// 课程评论
		public int status;// -1没有评价操作 -2学生没有参加并且没有给出评价 -3已经进行过评价
		public int number;// 第几节课 从1开始 1，2，3，4。。。。。n
		public int isSigned;// 0标识未签到，1表示已经签到
		public int isCommentCourse;// 是否评价老师
		public int studentCommentStatus; // 是否评价该老师课程点评等的状态
		public int hasVideo;// 是否有录播视频
		/**
		 * Returns null for null input. The JSON keys courseID and homeWork feed the fields
		 * courseId and homework, and buildFromVO writes the same keys back.
		 */
		public static CourseVO buildFromJsonObject(JSONObject jsonObject) {
			CourseVO vo = null;
			if (jsonObject != null) {
				vo = new CourseVO();
				vo.number = jsonObject.optInt("number");
				vo.courseId = jsonObject.optLong("courseID");
				vo.beginTime = jsonObject.optLong("beginTime");
				vo.endTime = jsonObject.optLong("endTime");
				vo.isSigned = jsonObject.optInt("isSigned");
				vo.status = jsonObject.optInt("status");
				vo.homework = BriefVO.buildFromJsonObject(jsonObject
						.optJSONObject("homeWork"));
				vo.material = BriefVO.buildFromJsonObject(jsonObject
						.optJSONObject("material"));
				vo.teacherCommentContent = jsonObject
						.optString("teacherCommentContent");
				vo.isCommentCourse = jsonObject.optInt("isCommentCourse");
				vo.studentCommentStatus = jsonObject.optInt("studentCommentStatus");
				vo.hasVideo = jsonObject.optInt("hasVideo");
				vo.videoTime = jsonObject.optString("videoTime");
			}
			return vo;
		}

		/**
		 * homeWork and material are only written when set, which matches buildFromJsonObject
		 * leaving them null when the keys are missing.
		 */
		public static JSONObject buildFromVO(CourseVO vo) {
			JSONObject jsonObject = null;
			if (vo != null) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("number", vo.number);
					jsonObject.put("courseID", vo.courseId);
					jsonObject.put("beginTime", vo.beginTime);
					jsonObject.put("endTime", vo.endTime);
					jsonObject.put("isSigned", vo.isSigned);
					jsonObject.put("status", vo.status);
					if (vo.homework != null) {
						jsonObject.put("homeWork",
								BriefVO.buildFromVO(vo.homework));
					}
					if (vo.material != null) {
						jsonObject.put("material",
								BriefVO.buildFromVO(vo.material));
					}
					jsonObject.put("teacherCommentContent",
							vo.teacherCommentContent);
					jsonObject.put("isCommentCourse",
							vo.isCommentCourse);
					jsonObject.put("studentCommentStatus",
							vo.studentCommentStatus);
					jsonObject.put("hasVideo",
							vo.hasVideo);
					jsonObject.put("videoTime",
							vo.videoTime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		/**
		 * After copying, homework and material are always non-null: a missing one is created empty
		 * first, and BriefVO.copyValue ignores a null source. So a fresh copy of a lesson without
		 * homework gets a BriefVO with null description and zero picSize.
		 */
		public void copyValue(CourseVO vo) {
			if (vo != null) {

				number = vo.number;
				courseId = vo.courseId;
				beginTime = vo.beginTime;
				endTime = vo.endTime;
				isSigned = vo.isSigned;
				status = vo.status;
				if (homework == null) {
					homework = new BriefVO();
				}
				homework.copyValue(vo.homework);
				if (material == null) {
					material = new BriefVO();
				}
				material.copyValue(vo.material);
				teacherCommentContent = vo.teacherCommentContent;
				isCommentCourse = vo.isCommentCourse;
				studentCommentStatus = vo.studentCommentStatus;
				hasVideo = vo.hasVideo;
				videoTime = vo.videoTime;
			}
		}

	}

	/**
	 * Short description plus a picture count for a lesson's material or homework. All three
	 * methods treat a null argument as absent, returning null or doing nothing.
	 */
	public static class BriefVO extends BaseVO {
		public String description;
		public int picSize;

		public static BriefVO buildFromJsonObject(JSONObject jsonObject) {
			BriefVO vo = null;
			if (jsonObject != null) {
				vo = new BriefVO();
				vo.description = jsonObject.optString("description");
				vo.picSize = jsonObject.optInt("picSize");
			}
			return vo;
		}

		public static JSONObject buildFromVO(BriefVO vo) {
			JSONObject jsonObject = null;
			if (vo != null) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("description", vo.description);
					jsonObject.put("picSize", vo.picSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		public void copyValue(BriefVO vo) {
			if (vo != null) {
				description = vo.description;
				picSize = vo.picSize;
			}
		}
	}
}
