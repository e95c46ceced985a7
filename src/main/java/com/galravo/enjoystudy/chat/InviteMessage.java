/*
 * Holds one stored invitation: sender, avatar, group, reason, time and status, kept only through
 * plain getters and setters with no checks.
 */
package com.galravo.enjoystudy.chat;

/**
 * A friend invitation (groupId null) or an application to join a group, as InviteMessageDao stores it.
 */
public class InviteMessage {
	// Stored by ordinal in the database: append only.
	public enum InviteMesageStatus {
		BEINVITEED, BEREFUSED, BEAGREED, BEAPPLYED, AGREED, REFUSED
	}

	private int id;
	private String from;
	private String avatar;
	private String groupId;
	private String groupName;
	private String reason;
	private long time;
	/**
	 * status stays null until setStatus is called, so getStatus may return null.
	 */
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
