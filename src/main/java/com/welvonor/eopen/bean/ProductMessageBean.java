/*
 * Holds a product message as title, price, img_url and url strings, each with plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ProductMessageBean implements Serializable {
	private String img_url;
	/**
	 * price is text, so "9.90" and "9.9" are different values unless they are parsed first.
	 */
	private String price;
	private String title;
	/**
	 * url and img_url are separate strings, and neither is checked for form here.
	 */
	private String url;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
