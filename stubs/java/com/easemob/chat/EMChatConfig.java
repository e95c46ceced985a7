// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMChatConfig: the app key and the file storage
// location (a local folder: the stand-in has no file server).
package com.easemob.chat;

import com.easemob.util.PathUtil;

public class EMChatConfig {
	private static final EMChatConfig instance = new EMChatConfig();

	public String APPKEY = "standin#chat";

	public static EMChatConfig getInstance() {
		return instance;
	}

	public String getStorageUrl() {
		return PathUtil.getInstance().getImagePath().getParentFile().getAbsolutePath();
	}
}
