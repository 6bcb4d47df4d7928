/*
 * Records one pushed log entry with content and content_id, create_date, an is_read flag,
 * order_sn, and a type code with a separate type_name string.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class PushLogBean implements Serializable {
	private String content;
	private String content_id;
	/**
	 * create_date is plain text, so sorting entries by it compares strings unless a caller parses
	 * them.
	 */
	private String create_date;
	/**
	 * is_read is a string rather than a boolean, so checks compare text. A null, empty or
	 * unexpected value is not mapped to read or unread here.
	 */
	private String is_read;
	private String order_sn;
	/**
	 * type and type_name are set independently, and nothing keeps them consistent.
	 */
	private String type;
	private String type_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
