package com.galravo.enjoystudy.chat;

/**
 * A chat contact of the contact list; itemType 0 is a contact row, 1 a letter header.
 */
public class User {
	public int itemType;
	private final String username;
	private String nick;
	private int unreadCount;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
