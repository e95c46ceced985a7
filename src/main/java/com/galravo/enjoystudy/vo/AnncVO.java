/*
 * A short form of an announcement for lists: id, type, title, digest, visibility status and link.
 * Every field is read with opt getters, so a missing key gives 0 or an empty string.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class AnncVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	/**
	 * 公告ID
	 */
	public long anncID;

	/**
	 * 公告类型
	 */
	public int type;

	/**
	 * 标题
	 */
	public String title;

	/**
	 * 摘要
	 */
	public String digest;

	/**
	 * 公告状态(1-显示在群聊天界面 0-不显示在群聊天界面）
	 */
	public int status;

	/**
	 * 链接
	 */
	public String link;

	/**
	 * This sets six fields and nothing else.
	 */
	public static AnncVO buildFromJson(JSONObject jsonObject) {
		AnncVO anncVO = new AnncVO();
		anncVO.anncID = jsonObject.optLong("anncID");
		anncVO.type = jsonObject.optInt("type");
		anncVO.title = jsonObject.optString("title");
		anncVO.digest = jsonObject.optString("digest");
		anncVO.status = jsonObject.optInt("status");
		anncVO.link = jsonObject.optString("link");
		return anncVO;
	}
}
