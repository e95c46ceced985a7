// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMConversation: the messages with one user or group.
// It keeps the whole history (the SDK's database, here in memory) and a window of it that is "loaded":
// loadAllConversations loads the latest page, loadMore...FromDB pages older messages into the window.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	static final int PAGE = 20;

	private final String userName;
	private boolean group;
	private final List<EMMessage> history = new ArrayList<EMMessage>();
	private int loadedFrom;
	private String extField = "";

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(history.subList(loadedFrom, history.size()));
	}

	public synchronized EMMessage getMessage(int position) {
		return history.get(loadedFrom + position);
	}

	public synchronized EMMessage getLastMessage() {
		return history.isEmpty() ? null : history.get(history.size() - 1);
	}

	public synchronized int getMsgCount() {
		return history.size() - loadedFrom;
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : history) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	/** Adds the message once; a message already held (same id) is not added again. */
	public synchronized void addMessage(EMMessage message) {
		if (indexOf(message.getMsgId()) >= 0) {
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			group = true;
		}
		history.add(message);
	}

	public synchronized void removeMessage(String msgId) {
		int index = indexOf(msgId);
		if (index >= 0) {
			history.remove(index);
			if (index < loadedFrom) {
				loadedFrom--;
			}
		}
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : history) {
			message.unread = false;
		}
	}

	public synchronized void markMessageAsRead(String msgId) {
		int index = indexOf(msgId);
		if (index >= 0) {
			history.get(index).unread = false;
		}
	}

	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return loadMore(startMsgId, pageSize);
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMore(startMsgId, pageSize);
	}

	/** Loads the page of messages older than startMsgId into the window and returns it, oldest first. */
	private synchronized List<EMMessage> loadMore(String startMsgId, int pageSize) {
		int end = indexOf(startMsgId);
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		int start = Math.max(0, end - pageSize);
		List<EMMessage> page = new ArrayList<EMMessage>(history.subList(start, end));
		loadedFrom = Math.min(loadedFrom, start);
		return page;
	}

	/** Only the latest page stays loaded, as after the SDK reads conversations from its database. */
	synchronized void unloadOlder() {
		loadedFrom = Math.max(0, history.size() - PAGE);
	}

	synchronized void clear() {
		history.clear();
		loadedFrom = 0;
	}

	synchronized EMMessage findMessage(String msgId) {
		int index = indexOf(msgId);
		return index >= 0 ? history.get(index) : null;
	}

	private int indexOf(String msgId) {
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String ext) {
		extField = ext;
	}
}
