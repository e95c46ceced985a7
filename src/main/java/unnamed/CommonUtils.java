/*
 * Static helpers for chat screens: connectivity and storage checks, one-line preview text for each
 * message type, and link URL builders. The link builders can append the user parameter bundle from
 * VerifiedFlagHelper through SimpleHttpClient.buildGetUrl. The preview and the red-packet check
 * both decode the custom JSON held in a message's "data" attribute into MsgSelfDefineVO.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * check if network avalable
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context and a missing active network both report false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * check if sdcard exist
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			digest = "[位置]";
			break;
		case IMAGE: // 图片消息
			// Uses ChatUtils' check, not isRedPacketMessage below, to label greeting-card images.
			if (ChatUtils.isRedPacketMessage(message)) {
				digest = getStringRes(context, R.string.greeting_card);
			} else {
				digest = getStringRes(context, R.string.picture);
			}

			break;
		case VOICE:// 语音消息
			digest = getStringRes(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStringRes(context, R.string.video);
			break;
		case TXT: // 文本消息

			// Custom TXT messages keep their payload here. Without it the plain body text is used,
			// prefixed with the voice-call label when is_voice_call is set.
			String msgDefined = message.getStringAttribute("data", null);
			if (TextUtils.isEmpty(msgDefined)) {
				if(!message.getBooleanAttribute("is_voice_call", false)) {

					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = txtBody.getMessage();
				}else{
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = getStringRes(context, R.string.voice_call) + txtBody.getMessage();
				}
				break;
			}
			try {
				MsgSelfDefineVO self = MsgSelfDefineVO.buildFromJson(new JSONObject(msgDefined));
				if (self != null) {
					// subType 12 gives the crazy red packet label plus the title. type 13 with
					// red-packet data gives its text plus the link text, or a single space when
					// that text is empty; the space is not empty, so it skips the title fallback.
					// Anything else uses the title.
					if (self.subType == 12) {
						digest = getStringRes(context, R.string.crazy_red_packet) + self.title;
					} else if (self.type == 13
							&& self.redPacketGet != null) {
						String temp = ChatUtils.getRedPacketText(self.redPacketGet);
						if (!TextUtils.isEmpty(temp))
							digest = temp + self.redPacketGet.linkText;
						else
							digest = " ";
					} else{
						digest = self.title;
					}
				}
				// Covers a null VO or an empty title by reading "title" straight from the JSON.
				// Malformed JSON is only logged and leaves the digest as it was.
				if (TextUtils.isEmpty(digest)) {
					//未取到摘要时，直接读取json中的title字段
					JSONObject obj = new JSONObject(msgDefined);
					digest = obj.optString("title");
				}
			} catch (JSONException e) {
				LogUtil2.error("CommonUtils", "get dified msg title failed");
			}
			break;
		case FILE: // 普通文件消息
			digest = getStringRes(context, R.string.file);
			break;
		default:
			EMLog.e("CommonUtils", "error, unknow type");
			// Unknown types yield an empty string.
			return "";
		}

		return digest;
	}

	private static String getStringRes(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Returns the "lu" URL unchanged unless "isSign" is true. In that case every key of "param" is
	 * copied as a string and merged over the user bundle, so a param key replaces a user key of
	 * the same name, and the GET URL is built from both. Empty input or invalid JSON returns null.
	 */
	public static String parseSignedUrl(Context context, String json) {
		String url = null;
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				url = jsonObject.optString("lu");
				boolean isSign = jsonObject.optBoolean("isSign");
				if (isSign) {
					JSONObject param = jsonObject.optJSONObject("param");
					Bundle paramBundle = null;
					if (param != null) {
						paramBundle = new Bundle();
						Iterator it = param.keys();
						while (it.hasNext()) {
							String key = it.next().toString();
							paramBundle.putString(key, param.optString(key));
						}
					}
					Bundle userBundle = VerifiedFlagHelper.createUserBundle(context);
					if (paramBundle != null) {
						userBundle.putAll(paramBundle);
					}
					url = SimpleHttpClient.buildGetUrl(url, userBundle);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns null unless context, VO and action data are all present. With addClientParam the
	 * link URL gets the user bundle plus any action params; otherwise the link URL is returned
	 * unchanged.
	 */
	public static String getActionUrl(Context context, MsgSelfDefineVO msgSelfDefineVO) {
		String temp = null;
		if (context != null && msgSelfDefineVO != null && msgSelfDefineVO.actionData != null) {
			if (msgSelfDefineVO.actionData.addClientParam) {
				Bundle bundle = VerifiedFlagHelper.createUserBundle(context);
				if (msgSelfDefineVO.actionData.param != null) {
					bundle.putAll(msgSelfDefineVO.actionData.param);
				}
				temp = SimpleHttpClient.buildGetUrl(msgSelfDefineVO.actionData.linkUrl, bundle);
			} else {
				temp = msgSelfDefineVO.actionData.linkUrl;
			}
		}

		return temp;
	}

	/**
	 * True only when the "data" attribute parses and its subType equals TYPE_DIFINED_RED_PACKET; a
	 * missing attribute or bad JSON gives false.
	 */
	public static boolean isRedPacketMessage(EMMessage emMessage) {
		boolean isRedPacket = false;
		String msgDefined = emMessage.getStringAttribute("data", null);
		if (msgDefined != null) {
			try {
				MsgSelfDefineVO msgSelfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(msgDefined));
				if (msgSelfDefineVO != null) {
					if (msgSelfDefineVO.subType == MsgSelfDefineVO.TYPE_DIFINED_RED_PACKET) {
						isRedPacket = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isRedPacket;
	}
}
