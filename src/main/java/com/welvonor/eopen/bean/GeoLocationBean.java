/*
 * Holds a place as a name and an address, both text with plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class GeoLocationBean implements Serializable {
	private String addr;
	private String name;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
