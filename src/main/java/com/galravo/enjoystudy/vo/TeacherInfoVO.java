/*
 * Converts teacher profile data between JSON and fields in both directions using matching keys,
 * and copies every field from another instance. Both builders return null for a null input.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**导师信息VO*/
public class TeacherInfoVO extends BaseVO{
	public String headPic;
	public int gender; // 性别 0:女 1:男
	public String teacherName;
	public String city;
	public String briefIntro;
	public int level;//评分
	public double courseCount;//课程数量
	public int studentCount;//学生数量
	public double stuRebuyRate;//续课率//学生续费率
	
	/**根据JSONObject创建实体类对象*/
	public  static TeacherInfoVO buildFromJsonObject(JSONObject json){
		TeacherInfoVO infoVO = null;
		if(json != null){
			infoVO = new TeacherInfoVO();
			infoVO.headPic     = json.optString("headPic");
			infoVO.gender      = json.optInt("gender");
			infoVO.teacherName = json.optString("teacherName");
			infoVO.city 	   = json.optString("city");
			infoVO.briefIntro  = json.optString("briefIntro");
			infoVO.level	   = json.optInt("level");
			// optDouble gives NaN when "courseCount" is missing; buildFromVO then leaves the key
			// out, so a round trip keeps NaN.
			infoVO.courseCount  = json.optDouble("courseCount");
			infoVO.studentCount = json.optInt("studentCount");
			infoVO.stuRebuyRate = json.optDouble("stuRebuyRate");
			return infoVO;
		}
		return infoVO;
	}
	
	/**根据实体类对象生成JSONObject*/
	public static JSONObject buildFromVO(TeacherInfoVO infoVO){
		JSONObject json = null;
		if(infoVO != null){
			json = new JSONObject();
			// A NaN or infinite double would make put throw, so such a value is left out of the
			// returned object.
			try {
				json.put("headPic", infoVO.headPic);
				json.put("gender", infoVO.gender);
				json.put("teacherName", infoVO.teacherName);
				json.put("city", infoVO.city);
				json.put("briefIntro", infoVO.briefIntro);
				json.put("level", infoVO.level);
				if(!Double.isNaN(infoVO.courseCount) && !Double.isInfinite(infoVO.courseCount))
					json.put("courseCount", infoVO.courseCount);
				json.put("studentCount", infoVO.studentCount);
				if(!Double.isNaN(infoVO.stuRebuyRate) && !Double.isInfinite(infoVO.stuRebuyRate))
					json.put("stuRebuyRate", infoVO.stuRebuyRate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		return json;
	}
	
	/**复制值*/
	public void copyValue(TeacherInfoVO infoVO){
		if(infoVO != null){
			this.headPic = infoVO.headPic;
			this.gender = infoVO.gender;
			this.teacherName = infoVO.teacherName;
			this.city = infoVO.city;
			this.briefIntro = infoVO.briefIntro;
			this.level = infoVO.level;
			this.courseCount = infoVO.courseCount;
			this.studentCount = infoVO.studentCount;
			this.stuRebuyRate = infoVO.stuRebuyRate;
		}
	}
}
