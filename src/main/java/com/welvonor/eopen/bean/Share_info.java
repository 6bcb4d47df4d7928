/*
 * Holds content, a logo and a title as text. ShareBean keeps one of these as a nested object and
 * serializes it along with itself.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class Share_info implements Serializable {
	private String content;
	private String logo;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
