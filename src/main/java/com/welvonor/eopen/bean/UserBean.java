/*
 * Holds a user's profile and shop details together as text properties. Each get/set pair returns
 * exactly what was stored.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the computed one and
 * breaks reading of older serialized instances.
 */
public class UserBean implements Serializable {
	/**
	 * contactinfo and contactinfo_type are stored separately, and nothing ties a value to its
	 * type; set both so they agree.
	 */
	private String contactinfo;
	private String contactinfo_type;
	private String merchant_name;
	private String nick;
	private String portrait;
	private String real_name;
	/**
	 * shop_background, shop_logo and url are plain strings with no format checked here, so an
	 * empty or malformed value passes through unchanged.
	 */
	private String shop_background;
	private String shop_desc;
	private String shop_logo;
	private String url;
	private String user_name;

	public String getContactinfo() {
		return contactinfo;
	}

	public void setContactinfo(String contactinfo) {
		this.contactinfo = contactinfo;
	}

	public String getContactinfo_type() {
		return contactinfo_type;
	}

	public void setContactinfo_type(String contactinfo_type) {
		this.contactinfo_type = contactinfo_type;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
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

	public String getShop_background() {
		return shop_background;
	}

	public void setShop_background(String shop_background) {
		this.shop_background = shop_background;
	}

	public String getShop_desc() {
		return shop_desc;
	}

	public void setShop_desc(String shop_desc) {
		this.shop_desc = shop_desc;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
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
}
