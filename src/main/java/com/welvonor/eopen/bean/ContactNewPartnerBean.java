/*
 * Holds four strings for one entry: an id, an add time, a supplier name and a user name. Each is
 * read and replaced by a plain getter and setter, and each is null until set.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ContactNewPartnerBean implements Serializable {
	private String add_time;
	private String id;
	private String supplier_name;
	private String user_name;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
