/*
 * Builds share content (title, description, link and image URL) either from a JSON string or from
 * a parsed object. Neither builder reads type, platfrom, postsId or teacherId.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareNewVO extends BaseVO {
	private static final long serialVersionUID = -1396213079231327678L;
	public String title;
	public String desc;
	public String link;
	public String imgUrl;

	public String type;
	public String platfrom;

	public String postsId;
	public String teacherId;

	/**
	 * The object is created only after new JSONObject succeeds, so input that fails to parse, such
	 * as "not json", returns null.
	 */
	public static ShareNewVO buildFromJson(String str) {
		JSONObject json = null;
		ShareNewVO shareVO = null;
		try {
			json = new JSONObject(str);
			shareVO = new ShareNewVO();
			shareVO.title = json.optString("title");
			shareVO.desc = json.optString("desc");
			shareVO.link = json.optString("link");
			shareVO.imgUrl = json.optString("imgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareVO;
	}

	/**
	 * Always returns an object. A null json throws inside the try, the exception is printed, and
	 * the fields stay null.
	 */
	public static ShareNewVO buildFromJson(JSONObject json) {
		ShareNewVO shareVO = new ShareNewVO();
		try {
			shareVO.title = json.optString("title");
			shareVO.desc = json.optString("desc");
			shareVO.link = json.optString("link");
			shareVO.imgUrl = json.optString("imgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareVO;
	}

}
