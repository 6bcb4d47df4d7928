/*
 * Bundles a merchant's id and name with its shop description, logo and url, all as text. Each
 * getter returns exactly what the matching setter stored, so nothing here checks that the url or
 * logo are well formed or that the id matches the name.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ShopTextBean implements Serializable {
	private String merchant_id;
	private String merchant_name;
	private String shop_desc;
	private String shop_logo;
	private String shop_url;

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

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}
}
