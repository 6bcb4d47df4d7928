/*
 * Collects many text fields in one flat type, covering an item line (sku, quantity, price), a
 * product (name, image, price, link), a shop (name, logo, description, link), a merchant id and
 * person-style profile fields with follower counts. Any one instance may leave most fields null.
 * Every accessor passes the value through without parsing, so numbers and flags must be converted
 * by the caller.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	private String sku_id;
	/**
	 * The quantity is text, so "2" and "02" are different values to equals.
	 */
	private String num;
	/**
	 * Price and product_price are two separate fields, and nothing here copies one into the other
	 * or keeps them equal.
	 */
	private String price;
	private String background;
	/**
	 * Fans_total, follow_total and story_total are counts stored as text. Adding them requires
	 * parsing, and empty or null values need handling first.
	 */
	private String fans_total;
	private String follow_total;
	private String full_msg;
	/**
	 * Is_follow is a text flag, and no set of allowed values is enforced here.
	 */
	private String is_follow;
	private String merchant_id;
	private String motto;
	private String nick;
	private String photo;
	/**
	 * Pic_url, product_img, photo and shop_logo are independent image fields. Reading one never
	 * falls back to another when it is null.
	 */
	private String pic_url;
	private String product_img;
	private String product_name;
	private String product_price;
	private String product_url;
	private String sex;
	private String shop_desc;
	private String shop_logo;
	private String shop_name;
	private String shop_url;
	private String story_total;
	/**
	 * Url is distinct from product_url and shop_url. Each getter returns only its own field.
	 */
	private String url;

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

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

	public String getFull_msg() {
		return full_msg;
	}

	public void setFull_msg(String full_msg) {
		this.full_msg = full_msg;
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

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getProduct_img() {
		return product_img;
	}

	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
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
