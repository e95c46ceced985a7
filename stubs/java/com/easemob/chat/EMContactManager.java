// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMContactManager: the logged-in user's black list, in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernames() {
		return new ArrayList<String>(EMChatManager.getInstance().account().blackList);
	}

	/** Messages from a black-listed user are no longer received (EMChatManager.receiveMessage). */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (!EMChatManager.getInstance().isLoggedIn() || TextUtils.isEmpty(username)) {
			throw new EaseMobException("cannot black-list " + username);
		}
		EMChatManager.getInstance().account().blackList.add(username);
	}
}
