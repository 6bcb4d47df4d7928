/*
 * Describes one product group with group_id, group_name, num and is_have strings, plus a boolean
 * isChecked flag.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ProductGroupBean implements Serializable {
	private String group_id;
	private String group_name;
	/**
	 * A primitive, so new beans start with false. Its accessors are getIsChecked and setIsChecked,
	 * not isChecked.
	 */
	private boolean isChecked;
	/**
	 * is_have is a String, unlike isChecked, so its values are compared as text.
	 */
	private String is_have;
	private String num;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getIs_have() {
		return is_have;
	}

	public void setIs_have(String is_have) {
		this.is_have = is_have;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
