/*
 * Carries one product entry with merchant id, name, image, price, link, available quantity and
 * favorite data. Everything but position is text passed through unchanged. The int position starts
 * at 0 and is never derived from the other fields.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class HpProductBean implements Serializable {
	/**
	 * Favorite_total and is_favorite are set separately, so toggling the flag does not change the
	 * count.
	 */
	private String favorite_total;
	private String is_favorite;
	private String merchant_id;
	private String product_id;
	private String product_img;
	private String product_name;
	private String product_price;
	private String product_url;
	/**
	 * The available quantity is text, so checking it against zero means parsing it first.
	 */
	private String usable_qty;
	/**
	 * Position defaults to 0, and nothing here ties it to a list index or bounds it.
	 */
	private int position;

	public String getFavorite_total() {
		return favorite_total;
	}

	public void setFavorite_total(String favorite_total) {
		this.favorite_total = favorite_total;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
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

	public String getUsable_qty() {
		return usable_qty;
	}

	public void setUsable_qty(String usable_qty) {
		this.usable_qty = usable_qty;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
