/*
 * Teacher profile filled from a JSON object by the one-argument constructor; the empty constructor
 * leaves every field at its default.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师信息
 */
public class TeacherInfo {
	public long teacherId;  //老师id
	public String teacherName;  // 老师姓名
    public long cityId;   //城市id
    public String headPic;  //老师头像
    public long level;    //老师级别
    public String cityName;  //城市名
    public String subjectNames; //老师科目名称
    public String contactDesc; //联系人描述
    public String threadContent; //详细介绍
    public String classCourseName; //上课课程名称
    public long classCourseId; //上课课程id
    public long followType; //追星情况
    public int specialRec;  // 是否特别推荐

    public TeacherInfo(JSONObject obj) {
        try {
        	// The JSON keys end in ID while the fields end in Id; teacherID is optional.
        	if (obj.has("teacherID")) {
        		teacherId = obj.getLong("teacherID");
        	}
            // These four keys use throwing getters. The first missing one jumps to the catch, so
            // that field and every later field, optional ones included, stay unset.
            teacherName = obj.getString("teacherName");
            cityId = obj.getLong("cityID");
            headPic = obj.getString("headPic");
            level = obj.getLong("level");
            if (obj.has("cityName")) {
            	cityName = obj.getString("cityName");
			}
            if (obj.has("subjectNames")) {
            	subjectNames = obj.getString("subjectNames");
			}
            if (obj.has("contactDesc")) {
            	contactDesc = obj.getString("contactDesc");
			}
            if (obj.has("threadContent")) {
            	threadContent = obj.getString("threadContent");
			}
            if (obj.has("classCourseName")) {
            	classCourseName = obj.getString("classCourseName");
			}
            if (obj.has("followType")) {
            	followType = obj.getLong("followType");
			}
            if (obj.has("classCourseID")) {
            	classCourseId = obj.getLong("classCourseID");
			}

            // optInt yields 0 when isSpecialRec is absent or not numeric, so this line never
            // throws.
            specialRec = obj.optInt("isSpecialRec");
            
		} catch (JSONException e) {
			// The exception is only printed, so construction still completes with the fields set
			// so far.
			e.printStackTrace();
		}
    }
    
    public TeacherInfo() {}
}
