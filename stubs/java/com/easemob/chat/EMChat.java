// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMChat: reports whether a user is logged in to the stand-in.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
