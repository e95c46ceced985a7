/*
 * Represents a chat picture with local path, remote address, large-image URL, GIF flag and upload
 * status, and converts lists of them to and from a JSON array string. The list writer and
 * toJSONString emit the same five keys that buildFromJsonObject reads, so these fields round-trip,
 * while the bitmap field is never stored.
 */
package com.galravo.enjoystudy.vo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息VO类(图片)
 */
public class MessageVO extends BaseVO {

	/**
	 * 本地图片路径
	 */
	public String localUrl;

	/**
	 * 远程图片地址
	 */
	public String remoteUrl;

	/**
	 * 大图地址
	 */
	public String picUrl;

	/**
	 * 是否GIF
	 */
	public boolean isGIF;

	/**
	 * 图片上传状态，默认0
	 */
	public int uploadStatus;
	
	/**
	 * 当前Bitmap
	 */
	public Bitmap bitmap;
	
	/**
	 * Returns null for a null object, and uploadStatus defaults to 0 when the key is absent.
	 */
	public static MessageVO buildFromJsonObject(JSONObject object) {
		MessageVO msgVO = null;
		if (object != null) {
			msgVO = new MessageVO();
			msgVO.localUrl = object.optString("localUrl");
			msgVO.remoteUrl = object.optString("remoteUrl");
			msgVO.picUrl = object.optString("picUrl");
			msgVO.isGIF = object.optBoolean("isGIF");
			msgVO.uploadStatus = object.optInt("uploadStatus",0);
		}
		return msgVO;
	}
	
	/**
	 * JSONObject.put drops a key whose value is null, so a null localUrl is omitted here and comes
	 * back as "" through optString.
	 */
	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("localUrl", localUrl);
			obj.put("remoteUrl", remoteUrl);
			obj.put("picUrl", picUrl);
			obj.put("isGIF", isGIF);
			obj.put("uploadStatus", uploadStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	
	/**
	 * 根据消息图片列表转成字符串
	 * 
	 * @param msgList
	 * @return
	 */
	public static String convertMessageList2Json(List<MessageVO> msgList) {
		// A null list yields "", while an empty list yields "[]". Null elements are skipped, so an
		// input of [a, null, b] produces a two-element array.
		String jsonStr = "";

		if (msgList != null) {
			JSONArray jsonArray = new JSONArray();
			int size = msgList.size();
			for (int i = 0; i < size; i++) {
				MessageVO msg = msgList.get(i);
				if (msg != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("localUrl",msg.localUrl);
						jsonObject.put("remoteUrl",msg.remoteUrl);
						jsonObject.put("picUrl", msg.picUrl);
						jsonObject.put("isGIF", msg.isGIF);
						jsonObject.put("uploadStatus", msg.uploadStatus);
						jsonArray.put(jsonArray.length(), jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			jsonStr = jsonArray.toString();
		}
		return jsonStr;
	}

	/**
	 * 根据对应的JSON字符串产生MessageVO对象列表
	 * 
	 * @param jsonStr
	 * @return MessageVO列表，字符串为空时返回null
	 */
	public static List<MessageVO> convertJson2MessageList(String jsonStr) {
		List<MessageVO> msgList = null;
		// A null or empty string returns null. If the string is not a valid array, the constructor
		// throws before the loop runs, so an empty list is returned. Elements that are not objects
		// are skipped.
		if (!TextUtils.isEmpty(jsonStr)) {
			msgList = new ArrayList<MessageVO>();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonStr);
				if (jsonArray != null) {
					final int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if (jsonObject != null) {
							MessageVO msg = buildFromJsonObject(jsonObject);
							if (msg != null) {
								msgList.add(msg);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgList;
	}
}
