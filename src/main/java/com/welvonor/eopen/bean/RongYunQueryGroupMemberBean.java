/*
 * Describes one member entry with text identity fields, plus two values, widthOffset and selected,
 * that nothing here ties to the text fields.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class RongYunQueryGroupMemberBean implements Serializable {
	private String logo;
	private String user_id;
	private String user_name;
	private String user_nick;
	/**
	 * widthOffset starts at 0 and selected starts at false until their setters run.
	 */
	private int widthOffset;
	private boolean selected;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public int getWidthOffset() {
		return widthOffset;
	}

	public void setWidthOffset(int widthOffset) {
		this.widthOffset = widthOffset;
	}

	/**
	 * The boolean getter uses the get prefix, which bean introspection accepts, so the property is
	 * still named selected.
	 */
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
