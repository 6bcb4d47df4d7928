/*
 * Holds a login result as nine text fields covering user, owner and merchant ids, names, mobile,
 * type and token. Each field has a getter and setter that neither validates nor converts.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
	/**
	 * The merchant, owner and user ids are separate fields, and nothing here keeps them
	 * consistent.
	 */
	private String merchant_id;
	private String merchant_name;
	private String mobile;
	private String owner_id;
	private String real_name;
	/**
	 * The token is kept as plain text. Because the class is Serializable, it is included whenever
	 * an instance is serialized.
	 */
	private String token;
	/**
	 * The type is free text; no fixed set of values is checked.
	 */
	private String type;
	private String user_id;
	private String username;

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
