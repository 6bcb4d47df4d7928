/*
 * Holds one contact entry as fifteen strings: a user's nick, name, head image, sex and mobile, the
 * auth_num and order_num counts, a selling price, link and timeout values, and supplier id and
 * name fields. Every getter returns its field and every setter replaces it with no parsing.
 * Flag-like and count-like values therefore stay text and default to null.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ContactWxKuBean implements Serializable {
	private String add_time;
	private String auth_num;
	private String head_img;
	private String id;
	/**
	 * Kept as a string, so test it with equals rather than == and allow for null; no boolean
	 * conversion happens here.
	 */
	private String is_link;
	private String mobile;
	/**
	 * Two nick fields exist, nick_name and user_nick. They are stored separately, and neither
	 * setter fills the other.
	 */
	private String nick_name;
	private String order_num;
	private String selling_price;
	private String sex;
	private String supplier_auth_name;
	private String supplier_id;
	/**
	 * No unit or format is fixed for this value; it is stored and returned exactly as set.
	 */
	private String time_out;
	private String unite_user_id;
	private String user_nick;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAuth_num() {
		return auth_num;
	}

	public void setAuth_num(String auth_num) {
		this.auth_num = auth_num;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_link() {
		return is_link;
	}

	public void setIs_link(String is_link) {
		this.is_link = is_link;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSupplier_auth_name() {
		return supplier_auth_name;
	}

	public void setSupplier_auth_name(String supplier_auth_name) {
		this.supplier_auth_name = supplier_auth_name;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getTime_out() {
		return time_out;
	}

	public void setTime_out(String time_out) {
		this.time_out = time_out;
	}

	public String getUnite_user_id() {
		return unite_user_id;
	}

	public void setUnite_user_id(String unite_user_id) {
		this.unite_user_id = unite_user_id;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}
}
