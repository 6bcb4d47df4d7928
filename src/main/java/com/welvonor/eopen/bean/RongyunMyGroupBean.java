/*
 * Holds a group's id, logo and name as three text properties. Each getter returns the value last
 * passed to its setter, or null before then.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class RongyunMyGroupBean implements Serializable {
	private String group_id;
	private String group_logo;
	private String group_name;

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
}
