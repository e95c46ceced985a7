/*
 * Builds a subject id and name pair from a JSON object; missing keys leave 0 and the empty string,
 * which is what optInt and optString return.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SubjectVO extends BaseVO {

	private static final long serialVersionUID = -417085847655308393L;
	public int    subjectID;
	public String subjectName;
	

	/**
	 * @param json JsonObject
	 * @return VO
	 * */
	public static SubjectVO buildFromJson(JSONObject json) {
		SubjectVO vo = new SubjectVO();
		vo.subjectID = json.optInt("subjectID");
		vo.subjectName =  json.optString("subjectName");
		return vo;
	}
}
