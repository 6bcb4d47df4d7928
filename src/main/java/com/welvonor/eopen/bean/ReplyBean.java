/*
 * Holds one reply as plain properties: text values plus the two int values index and position.
 * Each getter returns exactly what its setter stored, with no checks, conversion or derived
 * values. No method calls another, so the properties can be filled in any order.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or retyping a member changes that number, and bytes written before the change then fail to read
 * back.
 */
public class ReplyBean implements Serializable {
	private String comment_photo;
	private String add_time;
	private String comment;
	private String comment_at_nick;
	private String comment_at_user_id;
	private String comment_nick;
	private String del_type;
	private String id;
	/**
	 * index and position are primitives that read 0 until set, so an unset value cannot be told
	 * apart from a real 0.
	 */
	private int index;
	private int position;
	private String story_id;
	private String type;
	private String user_id;
	private String user_nick;
	private String user_photo;
	private String comment_id;

	/**
	 * The getter names keep the underscore, so bean introspection names the property
	 * comment_photo, the same as the field. Renaming a getter or setter changes the property name
	 * that any name-based mapping looks up.
	 */
	public String getComment_photo() {
		return comment_photo;
	}

	public void setComment_photo(String comment_photo) {
		this.comment_photo = comment_photo;
	}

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

	public String getComment_nick() {
		return comment_nick;
	}

	public void setComment_nick(String comment_nick) {
		this.comment_nick = comment_nick;
	}

	public String getDel_type() {
		return del_type;
	}

	public void setDel_type(String del_type) {
		this.del_type = del_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getStory_id() {
		return story_id;
	}

	public void setStory_id(String story_id) {
		this.story_id = story_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
}
