/*
 * Carries a set of summary counts and amounts, all as Strings; nothing is computed here, and each
 * getter simply returns what was last set.
 */
package com.welvonor.eopen.bean;

public class StatBean {
	
	public String getAll_selling() {
		return all_selling;
	}

	public void setAll_selling(String all_selling) {
		this.all_selling = all_selling;
	}

	/**
	 * all_selling and selling are independent strings; neither is computed from or checked against
	 * the other.
	 */
	private String all_selling;
	private String selling;

	public String getSelling() {
		return selling;
	}

	public void setSelling(String selling) {
		this.selling = selling;
	}

	public String getSale_product() {
		return sale_product;
	}

	public void setSale_product(String sale_product) {
		this.sale_product = sale_product;
	}

	public String getSale_out_product() {
		return sale_out_product;
	}

	public void setSale_out_product(String sale_out_product) {
		this.sale_out_product = sale_out_product;
	}

	public String getToday_order() {
		return today_order;
	}

	public void setToday_order(String today_order) {
		this.today_order = today_order;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	private String sale_product;
	private String sale_out_product;
	/**
	 * today_order and order are set separately, and nothing keeps them consistent.
	 */
	private String today_order;
	private String order;

	public String getDistributor() {
		return distributor;
	}

	public void setDistributor(String distributor) {
		this.distributor = distributor;
	}

	private String distributor;
	
	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}


	/**
	 * content and shop_car_num default to "0", so a reader gets a zero count rather than null
	 * before anything is set; passing null to their setters still stores null.
	 */
	private String content="0";
	private String custom;
	private String income;
	private String shop_car_num="0";



	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShop_car_num() {
		return shop_car_num;
	}

	public void setShop_car_num(String shop_car_num) {
		this.shop_car_num = shop_car_num;
	}

}
