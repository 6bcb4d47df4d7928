/*
 * Holds one shareable item as text properties plus a nested Share_info object. The getters and
 * setters store and return values as given. getShare_info hands back the same Share_info instance
 * that was set, so changes made through it show up in this bean.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
	private String content;
	private String id;
	private String image;
	/**
	 * income_price and share_price are text. Parse them before any arithmetic, because + on two
	 * strings joins them instead of adding.
	 */
	private String income_price;
	/**
	 * Share_info is itself Serializable, so Java serialization of this bean writes the nested
	 * object as well. The field stays null until setShare_info runs.
	 */
	private Share_info share_info;
	private String share_price;
	private String share_url;
	private String start_time;
	private String status;
	private String title;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIncome_price() {
		return income_price;
	}

	public void setIncome_price(String income_price) {
		this.income_price = income_price;
	}

	public Share_info getShare_info() {
		return share_info;
	}

	public void setShare_info(Share_info share_info) {
		this.share_info = share_info;
	}

	public String getShare_price() {
		return share_price;
	}

	public void setShare_price(String share_price) {
		this.share_price = share_price;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
