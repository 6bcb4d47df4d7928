/*
 * Carries a message, a path and a version as text. Because the version is a string, comparing
 * versions needs parsing: as text, "1.10" sorts before "1.9".
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	private String message;
	private String path;
	private String version;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
