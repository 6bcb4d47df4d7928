/*
 * Pairs a cid with a name, both text with plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class LeiMuBean implements Serializable {
	private String cid;
	private String name;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
