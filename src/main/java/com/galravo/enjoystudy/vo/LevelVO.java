/*
 * Holds a numeric level and its name, read from the "level" and "levelName" keys by buildFromJson,
 * which needs a non-null object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class LevelVO extends BaseVO{
	
	private static final long serialVersionUID = -417085847655308393L;
	/**
	 * 级别
	 */
	public int level;
	/**
	 * 级别名称
	 */
	public String levelName;
	
	
	public static LevelVO buildFromJson(JSONObject object){
		LevelVO vo = new LevelVO();
		vo.level = object.optInt("level");
		vo.levelName = object.optString("levelName");
		return vo;
	}
}
