/*
 * Holder for one product line: name, thumbnail, SKU, selling and profit prices and quantity, with
 * the prices and quantity kept as text.
 */
package com.welvonor.eopen.bean;

public class Product_infoBean {
	private String product_name;
	private String thumb;
	private SkuBean sku;
	private String selling_price;
	private String profit_price;
	/**
	 * Quantity as text; parse it before any arithmetic.
	 */
	private String num;
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public SkuBean getSku() {
		return sku;
	}
	/**
	 * Stores the given SkuBean reference itself, so later changes to that object show through
	 * getSku.
	 */
	public void setSku(SkuBean sku) {
		this.sku = sku;
	}
	public String getSelling_price() {
		return selling_price;
	}
	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}
	public String getProfit_price() {
		return profit_price;
	}
	public void setProfit_price(String profit_price) {
		this.profit_price = profit_price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
