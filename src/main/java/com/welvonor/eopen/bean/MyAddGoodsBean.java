/*
 * Holds one goods row made of an is_del flag, a price, sku_str text and a stock_num count.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class MyAddGoodsBean implements Serializable {
	/**
	 * A primitive boolean, so it defaults to false. Its getter is getIs_del, not an is-prefixed
	 * form.
	 */
	private boolean is_del;
	private String price;
	private String sku_str;
	/**
	 * The stock count is a String, so "5" must be parsed before it can be compared or decremented.
	 */
	private String stock_num;

	public boolean getIs_del() {
		return is_del;
	}

	public void setIs_del(boolean is_del) {
		this.is_del = is_del;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSku_str() {
		return sku_str;
	}

	public void setSku_str(String sku_str) {
		this.sku_str = sku_str;
	}

	public String getStock_num() {
		return stock_num;
	}

	public void setStock_num(String stock_num) {
		this.stock_num = stock_num;
	}
}
