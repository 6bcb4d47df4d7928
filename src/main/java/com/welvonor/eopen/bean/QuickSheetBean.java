/*
 * Holds one product sheet: id, name, prices, two proportion values, income and picture, plus a
 * list of SkuBean stock entries and a list of ReGoodsBean same-product entries. Scalars are text
 * stored as given, and the two lists are mutable and shared with callers. toString prints every
 * field except same_product.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickSheetBean implements Serializable{
	private String sp_product_id;
	private String name;
	private String selling_price;
	private String market_price;
	/**
	 * Start and end are separate strings; nothing here checks how they relate to each other.
	 */
	private String proportion_start;
	private String proportion_to;
	private String income;
	private String pic;
	/**
	 * Both lists start empty, so their getters never return null unless a setter is given null.
	 * Callers get the live list, and changes made through it alter this bean.
	 */
	private ArrayList<SkuBean> stock = new ArrayList<SkuBean>();
	private ArrayList<ReGoodsBean> same_product = new ArrayList<ReGoodsBean>();
	public String getSp_product_id() {
		return sp_product_id;
	}
	public void setSp_product_id(String sp_product_id) {
		this.sp_product_id = sp_product_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSelling_price() {
		return selling_price;
	}
	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getProportion_start() {
		return proportion_start;
	}
	public void setProportion_start(String proportion_start) {
		this.proportion_start = proportion_start;
	}
	public String getProportion_to() {
		return proportion_to;
	}
	public void setProportion_to(String proportion_to) {
		this.proportion_to = proportion_to;
	}
	public String getIncome() {
		return income;
	}
	public void setIncome(String income) {
		this.income = income;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public ArrayList<SkuBean> getStock() {
		return stock;
	}
	public void setStock(ArrayList<SkuBean> stock) {
		// Replaces the list reference. Passing null makes getStock return null and makes toString
		// print stock=null.
		this.stock = stock;
	}
	@Override
	public String toString() {
		// The stock part comes from ArrayList.toString, which calls toString on each SkuBean and
		// wraps the results, as in "[a, b]".
		return "QuickSheetBean [sp_product_id=" + sp_product_id + ", name=" + name + ", selling_price=" + selling_price
				+ ", market_price=" + market_price + ", proportion_start=" + proportion_start + ", proportion_to="
				+ proportion_to + ", income=" + income + ", pic=" + pic + ", stock=" + stock + "]";
	}
	public ArrayList<ReGoodsBean> getSame_product() {
		return same_product;
	}
	public void setSame_product(ArrayList<ReGoodsBean> same_product) {
		// Stores the caller's list itself, so the caller's later edits show up here.
		this.same_product = same_product;
	}
	

}
