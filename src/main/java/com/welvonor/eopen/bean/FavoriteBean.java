/*
 * Pairs a user's id, nick and photo with an add time and a separate photo, all stored as text. Two
 * int fields hold widthOffset and position. The accessors only copy values in and out.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
	private String add_time;
	private String photo;
	private String user_id;
	private String user_nick;
	private String user_photo;
	/**
	 * As ints, widthOffset and position default to 0 until set. Nothing here keeps them in any
	 * range, so 0 is indistinguishable from a value that was never assigned.
	 */
	private int widthOffset;
	private int position;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public int getWidthOffset() {
		return widthOffset;
	}

	public void setWidthOffset(int widthOffset) {
		this.widthOffset = widthOffset;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
