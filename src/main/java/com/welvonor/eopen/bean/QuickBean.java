/*
 * Bundles four strings, num, product_id, selling_price and sku_id, each with plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class QuickBean implements Serializable {
	/**
	 * num and selling_price are strings, so a value such as "2" must be parsed before it is
	 * multiplied by a price.
	 */
	private String num;
	private String product_id;
	private String selling_price;
	private String sku_id;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
}
