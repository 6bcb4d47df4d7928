/*
 * Holds the data for one conversation or group entry as independent properties: mostly text, plus
 * a long receivedTime and an int unreadMessageCount. Each getter returns exactly what its setter
 * stored, with no derived values, so the fields can be filled in any order and none depends on
 * another.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Changing the fields
 * changes it and breaks reading of instances serialized before.
 */
public class RongYunConversationGroupBean implements Serializable {
	private String auth_name;
	private String conversationTitle;
	private String conversationType;
	private String group_id;
	private String group_logo;
	private String group_name;
	private String latestMessage;
	private String logo;
	/**
	 * receivedTime is a primitive long, so it reads 0 until set. An ascending sort by it puts
	 * entries that were never set first.
	 */
	private long receivedTime;
	private String targetId;
	/**
	 * time_out is text while receivedTime is a long, and nothing here converts between them; parse
	 * time_out before comparing the two.
	 */
	private String time_out;
	/**
	 * unreadMessageCount starts at 0, and nothing here caps it or keeps it from going negative;
	 * callers decide how it is counted.
	 */
	private int unreadMessageCount;
	private String user_id;
	private String user_name;

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public String getConversationType() {
		return conversationType;
	}

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_logo() {
		return group_logo;
	}

	public void setGroup_logo(String group_logo) {
		this.group_logo = group_logo;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTime_out() {
		return time_out;
	}

	public void setTime_out(String time_out) {
		this.time_out = time_out;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
