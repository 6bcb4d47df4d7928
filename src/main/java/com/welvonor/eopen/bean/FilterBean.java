/*
 * Models a filter group: a name, a checked flag, a list of ShopBandBean entries, a list of nested
 * GroupBean sub-groups and supplier id and name text. All state is reached through plain
 * accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterBean implements Serializable {
	private String group_name;
	/**
	 * The flag starts false. Its getter uses the get prefix rather than is, so code that looks the
	 * property up by accessor name must use getIs_check.
	 */
	private boolean is_check;
	/**
	 * Both list setters store the reference they receive. A bean with non-null lists serializes
	 * only if their elements are serializable too.
	 */
	private ArrayList<ShopBandBean> list;
	private ArrayList<GroupBean> sub_group;
	private String supplier_id;
	private String supplier_name;

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public boolean getIs_check() {
		return is_check;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}

	public ArrayList<ShopBandBean> getList() {
		return list;
	}

	public void setList(ArrayList<ShopBandBean> list) {
		this.list = list;
	}

	public ArrayList<GroupBean> getSub_group() {
		return sub_group;
	}

	public void setSub_group(ArrayList<GroupBean> sub_group) {
		this.sub_group = sub_group;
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
}
