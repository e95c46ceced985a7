/*
 * Builds a teacher level from JSON; opt getters turn missing keys into 0 or an empty string.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 老师等级信息
 */
public class TeacherLevel {
	public int level;    //老师级别
	public String levelName;  //老师等级名称
	public String levelDesc;  //老师等级描述
	
	public static TeacherLevel fromJson(JSONObject json) {
		
		TeacherLevel vo = new TeacherLevel();
		
		// Null input returns an object with all fields at their defaults.
		if (json != null) {
			
		try {
			vo.level = json.optInt("level"); 
			vo.levelName = json.optString("levelName"); 
			vo.levelDesc = json.optString("levelDesc"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		}
		
		return vo;
	}
	
}
