/*
 * Describes one order-related message. It holds ids, a creation date, an image and an order
 * picture, a title, abstract text and order fields. order_info is a list of strings, with a
 * separate order_info_num count beside it. Each field is set and read independently through plain
 * accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class OrderMsgBean implements Serializable {
	private String content_id;
	private String create_date;
	private String img;
	/**
	 * setOrder_info keeps the given list reference. order_info_num is not derived from the list
	 * size, so a list of 3 entries may sit beside any count string.
	 */
	private List<String> order_info;
	private String order_info_num;
	/**
	 * img and order_pic are two separate image strings, and neither is filled from the other.
	 */
	private String order_pic;
	private String order_sn;
	private String order_type;
	private String owner_id;
	/**
	 * The accessors are getShowabstract and setShowabstract, with a lowercase suffix that matches
	 * the field name exactly.
	 */
	private String showabstract;
	private String title;

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<String> getOrder_info() {
		return order_info;
	}

	public void setOrder_info(List<String> order_info) {
		this.order_info = order_info;
	}

	public String getOrder_info_num() {
		return order_info_num;
	}

	public void setOrder_info_num(String order_info_num) {
		this.order_info_num = order_info_num;
	}

	public String getOrder_pic() {
		return order_pic;
	}

	public void setOrder_pic(String order_pic) {
		this.order_pic = order_pic;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getShowabstract() {
		return showabstract;
	}

	public void setShowabstract(String showabstract) {
		this.showabstract = showabstract;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
