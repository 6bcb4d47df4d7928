/*
 * Holds a logo, a mobile, a name and an owner_id as text. Each getter returns what its setter
 * stored, or null before that, and the mobile value gets no format check.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class TransferBean implements Serializable {
	private String logo;
	private String mobile;
	private String name;
	private String owner_id;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}
}
