package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * Stores a person's id, name, photo and motto as text. It also keeps two separate follow-style
 * flags behind plain accessors.
 */
public class FouceBean implements Serializable {
	private String is_follow;
	private String motto;
	private String name;
	private String photo;
	private String user_id;
	/**
	 * The state field is a boolean that starts false, while is_follow is text. Neither accessor
	 * updates the other, so the two can disagree.
	 */
	private boolean state;

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
