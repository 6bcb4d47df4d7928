/*
 * Holds one comment as strings: its text, id and add time, the author's id, nick and photo, and a
 * comment_at nick and user id pair.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	/**
	 * Kept as a string, so sorting comments by it compares text rather than times unless it is
	 * parsed first.
	 */
	private String add_time;
	private String comment;
	/**
	 * This field and comment_at_user_id are set independently, so one can be null while the other
	 * holds a value, and nothing here checks that they belong together.
	 */
	private String comment_at_nick;
	private String comment_at_user_id;
	private String id;
	private String user_id;
	private String user_nick;
	private String user_photo;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_at_nick() {
		return comment_at_nick;
	}

	public void setComment_at_nick(String comment_at_nick) {
		this.comment_at_nick = comment_at_nick;
	}

	public String getComment_at_user_id() {
		return comment_at_user_id;
	}

	public void setComment_at_user_id(String comment_at_user_id) {
		this.comment_at_user_id = comment_at_user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
