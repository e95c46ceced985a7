/*
 * Models the startup advertisement: whether it shows, its countdown, its link and a list of sized
 * pictures. The parsed server object holds the picture list but no adverPicUrl. For the local
 * cache, toJson writes only the three scalar fields plus one page URL the caller chose.
 * buildFromCacheJson reads those four fields back. So a cached instance always has adverPicUrl set
 * and pics left null.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdverVO extends BaseVO {
	private static final long serialVersionUID = -6615452442654023234L;

	/**
	 * 是否显示开机广告
	 */
	public int showStartPic;

	/**
	 * 倒计时秒数
	 */
	public int countDownSec;

	/**
	 * 广告页URL
	 */
	
	public String adverPicUrl;
	/**
	 * 广告图链接
	 */
	public String linkUrl;

	/**
	 * 图片列表
	 */
	public ArrayList<PicVO> pics;

	/**
	 * Fills the scalars with optInt/optString, so a missing key gives 0 or an empty string. pics
	 * is always a list here, and it is empty when "picList" is absent or is not an array.
	 */
	public static AdverVO buildFromJson(JSONObject jsonObject) {
		AdverVO adver = new AdverVO();
		adver.showStartPic = jsonObject.optInt("showStartPic");
		adver.countDownSec = jsonObject.optInt("countDownSec");
		adver.linkUrl = jsonObject.optString("linkUrl");
		adver.pics = new ArrayList<PicVO>();
		JSONArray imgs = jsonObject.optJSONArray("picList");
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				adver.pics.add(PicVO.buildFromJson(imgs.optJSONObject(i)));
			}
		}
		return adver;
	}
	
	/**
	 * 转json字符串
	 */
	public static String toJson(AdverVO vo, String adverpage) {
		// The caller passes the picture URL to record, because the vo's own adverPicUrl is not
		// read. A JSONException is only printed, and whatever was put before it is still
		// serialized.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("showStartPic", vo.showStartPic);
			jsonObject.put("countDownSec", vo.countDownSec);
			jsonObject.put("linkUrl", vo.linkUrl);
			jsonObject.put("adverPicUrl", adverpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * 从本地缓存Json字符串构建
	 */
	public static AdverVO buildFromCacheJson(String casheJson) {
		// If the cached text is not valid JSON, the constructor throws before any field is set.
		// The result is then an AdverVO with defaults: 0 flags and null strings.
		AdverVO adver = new AdverVO();
		try {
			JSONObject object = new JSONObject(casheJson);
			adver.showStartPic = object.optInt("showStartPic");
			adver.countDownSec = object.optInt("countDownSec");
			adver.linkUrl = object.optString("linkUrl");
			adver.adverPicUrl = object.optString("adverPicUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adver;
	}

	public static class PicVO extends BaseVO {
		private static final long serialVersionUID = 1848164983062347119L;
		/**
		 * 图片URL
		 */
		public String picUrl;
		/**
		 * 图片宽度
		 */
		public int width;
		/**
		 * 图片高度
		 */
		public int height;

		public static PicVO buildFromJson(JSONObject jsonObject) {
			PicVO p = new PicVO();
			p.picUrl = jsonObject.optString("picUrl");
			p.width = jsonObject.optInt("width");
			p.height = jsonObject.optInt("height");
			return p;
		}
	}

}
