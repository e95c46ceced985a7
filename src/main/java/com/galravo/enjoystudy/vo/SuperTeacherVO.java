/*
 * Maps a JSON object to a teacher entry with an id, a picture, a recommendation count and an info
 * link; missing keys give 0 or the empty string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SuperTeacherVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	public int teacherID;
    public String picUrl;
    public int recCount;
    public String specialinfoURL;
    
    public static SuperTeacherVO buildFromJson(JSONObject json){
    	SuperTeacherVO superTeacherVO = null;
    	try {
    		superTeacherVO = new SuperTeacherVO();
    		superTeacherVO.teacherID = json.optInt("teacherID");
    		superTeacherVO.picUrl = json.optString("picUrl");
    		superTeacherVO.recCount = json.optInt("recCount");
    		superTeacherVO.specialinfoURL = json.optString("specialinfoURL");
    	} catch (Exception e) {
    		e.printStackTrace();
    		superTeacherVO = null;
    	}
        return superTeacherVO;
    }
}
