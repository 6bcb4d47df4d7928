/*
 * Holds a profile and shop summary as fifteen strings. They cover background, photo, nick, sex and
 * motto, the fans, follow and story totals, a follow flag, a merchant id, the shop name,
 * description, logo and url, and a separate url. Each getter returns its field and each setter
 * replaces it, so every value is whatever text was last set, and null before that.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class DetailBean implements Serializable {
	private String background;
	/**
	 * The totals stay as text, so parse them before arithmetic or numeric sorting.
	 */
	private String fans_total;
	private String follow_total;
	/**
	 * A flag held as a string, so compare it with equals and allow for null; no boolean is derived
	 * here.
	 */
	private String is_follow;
	private String merchant_id;
	private String motto;
	private String nick;
	private String photo;
	private String sex;
	private String shop_desc;
	private String shop_logo;
	private String shop_name;
	/**
	 * shop_url and url are two separate fields, and setting one leaves the other unchanged.
	 */
	private String shop_url;
	private String story_total;
	private String url;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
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

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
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
}
