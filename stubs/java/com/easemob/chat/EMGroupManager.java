// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMGroupManager: group members, in memory.
// The app creates and leaves groups through its own server API; here it only answers join applications.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	synchronized boolean isKnownGroup(String groupId) {
		return members.containsKey(groupId);
	}

	/** The applicant becomes a member of the group. */
	public synchronized void acceptApplication(String username, String groupId) throws EaseMobException {
		check(username, groupId);
		Set<String> group = members.get(groupId);
		if (group == null) {
			group = new LinkedHashSet<String>();
			members.put(groupId, group);
		}
		group.add(username);
	}

	/** The applicant is not (or no longer) a member. */
	public synchronized void declineApplication(String username, String groupId, String reason) throws EaseMobException {
		check(username, groupId);
		Set<String> group = members.get(groupId);
		if (group != null) {
			group.remove(username);
		}
	}

	private void check(String username, String groupId) throws EaseMobException {
		if (!EMChatManager.getInstance().isLoggedIn() || TextUtils.isEmpty(username) || TextUtils.isEmpty(groupId)) {
			throw new EaseMobException("cannot answer application of " + username + " to " + groupId);
		}
	}
}
