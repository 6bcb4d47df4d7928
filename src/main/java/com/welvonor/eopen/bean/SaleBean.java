/*
 * Carries one row of sales figures, all as text, read and written through get/set pairs that do no
 * checks.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class SaleBean implements Serializable {
	private String brand_name;
	/**
	 * Counts and prices are strings, so comparing them as text goes character by character: "10"
	 * sorts before "9". Parse them before any arithmetic or numeric ordering.
	 */
	private String num;
	private String order_num;
	private String prices;
	private String selling_prices;

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getPrices() {
		return prices;
	}

	public void setPrices(String prices) {
		this.prices = prices;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}
}
