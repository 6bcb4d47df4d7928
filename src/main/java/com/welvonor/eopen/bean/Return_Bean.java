/*
 * Pairs an id with a reason_name as two text properties, stored and returned unchanged by their
 * getters and setters.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class Return_Bean implements Serializable {
	private String id;
	private String reason_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReason_name() {
		return reason_name;
	}

	public void setReason_name(String reason_name) {
		this.reason_name = reason_name;
	}
}
