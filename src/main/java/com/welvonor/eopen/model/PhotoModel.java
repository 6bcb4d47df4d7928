/*
 * Holds one picture's path; it is Serializable so it can travel in a Bundle.
 */
package com.welvonor.eopen.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
	private String originalPath;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}
