/*
 * Describes a group: its id, name and a count, supplier id, name and photo, a list of
 * GroupMemberBean members and three boolean flags. Plain accessors read and write every field, and
 * the flags start false.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBean implements Serializable {
	/**
	 * The setter keeps the caller's list reference, so changes to that list are visible here.
	 * Serializing a bean with a non-null list needs serializable members too.
	 */
	private List<GroupMemberBean> groupPersonList;
	private String group_id;
	private String group_name;
	/**
	 * Both booleans default to false and use get-prefixed getters, getIsArror and getIszhan.
	 * Nothing here changes them except their setters.
	 */
	private boolean isArror;
	private boolean iszhan;
	/**
	 * The count is text and is not computed from groupPersonList, so it can differ from the list
	 * size.
	 */
	private String num;
	private String supplier_id;
	private String supplier_name;
	private String supplier_photo;
	/**
	 * The selected flag uses the is prefix for its getter, unlike the other two booleans in this
	 * class.
	 */
	private boolean selected;

	public List<GroupMemberBean> getGroupPersonList() {
		return groupPersonList;
	}

	public void setGroupPersonList(List<GroupMemberBean> groupPersonList) {
		this.groupPersonList = groupPersonList;
	}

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

	public boolean getIsArror() {
		return isArror;
	}

	public void setIsArror(boolean isArror) {
		this.isArror = isArror;
	}

	public boolean getIszhan() {
		return iszhan;
	}

	public void setIszhan(boolean iszhan) {
		this.iszhan = iszhan;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getSupplier_photo() {
		return supplier_photo;
	}

	public void setSupplier_photo(String supplier_photo) {
		this.supplier_photo = supplier_photo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
