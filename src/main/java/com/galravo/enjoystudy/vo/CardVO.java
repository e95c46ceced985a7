/*
 * Holds a greeting card and converts it between JSON shapes. buildFromJson reads the list form,
 * keyed by cardID. toChatJson writes a chat message that nests the card under greetingCard with
 * type 11, using the keys id and content. buildFromChatJson reads that inner object back, so
 * callers must unwrap greetingCard first. Neither builder sets the URL, secret or chat routing
 * fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class CardVO extends BaseVO {
	/** 贺卡id */
	public int cardID;
	/** 大的展示图片 */
	public String bigPicUrl;
	public String picUrl;
	public String thumbnailUrl;
	public String localUrl;
	public String remoteUrl;
	public String secret;
	/** 标题 */
	public String title;
	/** 描述 */
	public String description;
	/** 贺卡图片url */
	public String cardImgUrl;
	
	/** 发给谁的，用于判断收发贺卡 */
	public String toChatId;
	/** 在本地会话表里的id */
	public String msgId;
	/** 是否是群组 */
	public boolean isGroup;
	/** 是否自己发送 */
	public boolean isSendMySelf;
	
	/**
	 * Unlike buildFromChatJson, this does not check for a null argument and throws on one; missing
	 * keys become 0 or empty strings.
	 */
	public static CardVO buildFromJson(JSONObject oj){
		CardVO vo = new CardVO();
		vo.cardID = oj.optInt("cardID");
		vo.title = oj.optString("title");
		vo.bigPicUrl = oj.optString("bigPicUrl");
		vo.picUrl = oj.optString("picUrl");
		vo.description = oj.optString("description");
		return vo;
	}
	
	//聊天会话的json
	public static CardVO buildFromChatJson(JSONObject json){
		if (json == null) {
			return null;
		}else {
			CardVO vo = new CardVO();
			vo.cardID = json.optInt("id");
			vo.title = json.optString("title");
			vo.bigPicUrl = json.optString("bigPicUrl");
			vo.picUrl = json.optString("picUrl");
			vo.description = json.optString("content");
			return vo;
		}
	}
	//贺卡转成消息对应的json
	public String toChatJson() {
		JSONObject json = new JSONObject();
		JSONObject json2 = new JSONObject();
		// A failing put is only printed, and whatever was built so far is still returned as the
		// string.
		try {
			json2.put("id", cardID);
			json2.put("title", title);
			json2.put("bigPicUrl", bigPicUrl);
			json2.put("picUrl", picUrl);
			json2.put("content", description);
			json.put("greetingCard", json2);
			json.put("type", 11);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public CardVO(String title , String desrc) {
		super();
		this.title = title;
		this.description = desrc;
	}

	public CardVO() {
		super();
	}
	
}
