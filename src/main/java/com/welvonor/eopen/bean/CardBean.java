/*
 * Holds seven string fields for one card entry, among them a code, a creation time, an order
 * product id, a status name and a url. CmOrderProductBean keeps a list of these in its card_code
 * field.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class CardBean implements Serializable {
	private String can_type;
	private String card_code;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String create_time;
	private String order_product_id;
	private String status_name;
	private String str;
	private String url;

	public String getCan_type() {
		return can_type;
	}

	public void setCan_type(String can_type) {
		this.can_type = can_type;
	}

	public String getCard_code() {
		return card_code;
	}

	public void setCard_code(String card_code) {
		this.card_code = card_code;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOrder_product_id() {
		return order_product_id;
	}

	public void setOrder_product_id(String order_product_id) {
		this.order_product_id = order_product_id;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
