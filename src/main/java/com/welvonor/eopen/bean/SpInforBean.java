/*
 * Holds one user profile as text-only properties, each with a get/set pair that does no checks and
 * derives nothing.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the fields and methods. Any change to
 * them makes previously serialized profiles unreadable.
 */
public class SpInforBean implements Serializable {
	private String bank;
	private String email;
	/**
	 * fans_total, follow_total and story_total are strings, so any count must be parsed before
	 * use. A null or non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private String fans_total;
	private String follow_total;
	/**
	 * is_set_pay is text rather than boolean, so checks on it compare strings, and it reads null
	 * before it is set.
	 */
	private String is_set_pay;
	private String mobile;
	private String nick;
	private String portrait;
	private String real_name;
	private String role_type;
	/**
	 * sex and role_type are free text too. This class accepts any value, so mapping them to fixed
	 * choices is left to callers.
	 */
	private String sex;
	private String signature;
	private String story_total;
	private String url;
	private String user_name;
	private String wish;

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFans_total() {
		return fans_total;
	}

	public void setFans_total(String fans_total) {
		this.fans_total = fans_total;
	}

	public String getFollow_total() {
		return follow_total;
	}

	public void setFollow_total(String follow_total) {
		this.follow_total = follow_total;
	}

	public String getIs_set_pay() {
		return is_set_pay;
	}

	public void setIs_set_pay(String is_set_pay) {
		this.is_set_pay = is_set_pay;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getRole_type() {
		return role_type;
	}

	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getStory_total() {
		return story_total;
	}

	public void setStory_total(String story_total) {
		this.story_total = story_total;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getWish() {
		return wish;
	}

	public void setWish(String wish) {
		this.wish = wish;
	}
}
