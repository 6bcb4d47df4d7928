/*
 * Holds an img, a title and a url as text. Each getter returns the value last set, or null if its
 * setter was never called.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class WishGiftBean implements Serializable {
	private String img;
	private String title;
	private String url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
