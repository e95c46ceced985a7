// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.EMChatManager, working in-process with no chat server.
// Persistence: in memory only (per logged-in user: conversations, contacts, black list), kept until the process ends.
// login accepts any non-empty user and password. sendMessage checks the message, stores it in its conversation
// and "uploads" file bodies (see FileMessageBody). The receiving path is receiveMessage(EMMessage), the hook that
// stands in for the server pushing a message: it stores the message and calls the registered listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EMChatManager {
	static final int ERROR_NOT_LOGGED_IN = -1001;
	static final int ERROR_INVALID_MESSAGE = -1002;
	static final int ERROR_FILE_NOT_FOUND = -1003;

	/** What the stand-in keeps for one user. */
	static class Account {
		final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
		final Set<String> contacts = new LinkedHashSet<String>();
		final Set<String> blackList = new LinkedHashSet<String>();
	}

	private static EMChatManager instance;

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
	private String currentUser;
	private String accessToken;
	private boolean foreground;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_MESSAGE, "username or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = username;
			accessToken = UUID.randomUUID().toString();
			if (!accounts.containsKey(username)) {
				accounts.put(username, new Account());
			}
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
		accessToken = null;
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	/** There is no connection to lose: connected while logged in. */
	public boolean isConnected() {
		return isLoggedIn();
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** An empty account when no one is logged in, so reads before login see no data. */
	synchronized Account account() {
		Account account = currentUser == null ? null : accounts.get(currentUser);
		return account != null ? account : new Account();
	}

	public void loadAllConversations() {
		for (EMConversation conversation : account().conversations.values()) {
			conversation.unloadOlder();
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return account().conversations;
	}

	public EMConversation getConversation(String username) {
		return getConversation(username, EMGroupManager.getInstance().isKnownGroup(username));
	}

	public synchronized EMConversation getConversation(String username, boolean isGroup) {
		Hashtable<String, EMConversation> conversations = account().conversations;
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, isGroup);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public boolean deleteConversation(String username) {
		return account().conversations.remove(username) != null;
	}

	public boolean clearConversation(String username) {
		EMConversation conversation = account().conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : account().conversations.values()) {
			EMMessage message = conversation.findMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Checks and stores at once; the outcome reaches the callback from a worker thread, as with the SDK. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		String error = null;
		int code = ERROR_INVALID_MESSAGE;
		if (!isLoggedIn()) {
			code = ERROR_NOT_LOGGED_IN;
			error = "not logged in";
		} else if (TextUtils.isEmpty(message.getTo())) {
			error = "message has no receiver";
		} else if (message.getBody() == null) {
			error = "message has no body";
		} else if (message.getBody() instanceof FileMessageBody) {
			String path = ((FileMessageBody) message.getBody()).getLocalUrl();
			if (path == null || !new File(path).exists()) {
				code = ERROR_FILE_NOT_FOUND;
				error = "file not found: " + path;
			}
		}
		if (error != null) {
			message.status = EMMessage.Status.FAIL;
			final int failCode = code;
			final String failError = error;
			report(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(failCode, failError);
					}
				}
			});
			return;
		}
		message.direct = EMMessage.Direct.SEND;
		message.setFrom(getCurrentUser());
		message.status = EMMessage.Status.INPROGRESS;
		getConversation(message.getTo(), message.getChatType() != EMMessage.ChatType.Chat).addMessage(message);
		if (message.getBody() instanceof FileMessageBody) {
			((FileMessageBody) message.getBody()).markUploaded();
		}
		message.progress = 100;
		report(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onProgress(100, "");
				}
				message.status = EMMessage.Status.SUCCESS;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	private static void report(Runnable outcome) {
		new Thread(outcome, "EMChatManager-send").start();
	}

	/**
	 * The stand-in's receiving path (in place of the server's push): stores a message sent to the
	 * logged-in user, or to a group, in its conversation as unread and calls the listeners registered
	 * for EventNewMessage. Build the message with EMMessage.createReceiveMessage, setFrom and setReceipt.
	 */
	public void receiveMessage(EMMessage message) {
		if (!isLoggedIn()) {
			return;
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		boolean group = message.getChatType() != EMMessage.ChatType.Chat;
		String peer = group ? message.getTo() : message.getFrom();
		if (!group && account().blackList.contains(peer)) {
			return;
		}
		getConversation(peer, group).addMessage(message);
		if (message.getBody() instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.getBody();
			body.markUploaded();
			if (body.downloadCallback != null) {
				body.downloadCallback.onSuccess();
			}
		}
		notifyListeners(EMNotifierEvent.Event.EventNewMessage, message);
	}

	private void notifyListeners(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (listeners) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}

	/** Marks a received message as read and tells its sender's side (the message's read ack). */
	public void ackMessageRead(String to, String msgId) throws EaseMobException {
		if (!isLoggedIn()) {
			throw new EaseMobException("not logged in");
		}
		EMMessage message = getMessage(msgId);
		if (message == null) {
			throw new EaseMobException("no message " + msgId);
		}
		message.isAcked = true;
	}

	public void acceptInvitation(String username) throws EaseMobException {
		if (!isLoggedIn() || TextUtils.isEmpty(username)) {
			throw new EaseMobException("cannot accept invitation from " + username);
		}
		account().contacts.add(username);
	}

	public void refuseInvitation(String username) throws EaseMobException {
		if (!isLoggedIn() || TextUtils.isEmpty(username)) {
			throw new EaseMobException("cannot refuse invitation from " + username);
		}
		account().contacts.remove(username);
	}

	public void registerEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.put(listener, EnumSet.allOf(EMNotifierEvent.Event.class));
		}
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, EnumSet.copyOf(Arrays.asList(events)));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChatConfig.getInstance().APPKEY;
	}

	/** The SDK is told that a screen of the app is showing. */
	public synchronized void activityResumed() {
		foreground = true;
	}
}
