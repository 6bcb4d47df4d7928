/*
 * Summarises one order as a single row. The product's name and thumbnail sit beside the order's
 * ids, amount, status codes, logistics details, payment link and three price figures. Unlike
 * OrderDetailBean, it holds one product_name and product_thumb rather than a product list, and it
 * adds card_type. gif_share_info is the only non-string member and stays null until set.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class OrderGoodsBean implements Serializable {
	/**
	 * card_type is a string code, and nothing here maps it to a meaning or limits its values.
	 */
	private String card_type;
	private String consignee;
	private String delivery_status;
	/**
	 * Uses the same Share_info type as OrderDetailBean, so one share object can be placed in both
	 * beans.
	 */
	private Share_info gif_share_info;
	private String logistics_company_id;
	private String logistics_order;
	/**
	 * order_amount and the three price fields are strings. If a row shows a selling value of
	 * "59.9" and a purchase value of "40", any profit shown comes from profit_price as set, not
	 * from a subtraction here.
	 */
	private String order_amount;
	private String order_id;
	private String order_kind;
	private String order_sn;
	private String order_time;
	private String order_type;
	/**
	 * pay_status and delivery_status are independent strings, and no combination of the two is
	 * checked here.
	 */
	private String pay_status;
	/**
	 * pay_url is plain text and is not validated here.
	 */
	private String pay_url;
	/**
	 * Holds one product name and one thumbnail, so only what the setters received is kept.
	 */
	private String product_name;
	private String product_thumb;
	private String profit_price;
	private String purchase_price;
	private String selling_prices;
	/**
	 * type, order_type and order_kind are three separate strings, each set on its own.
	 */
	private String type;

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getDelivery_status() {
		return delivery_status;
	}

	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
	}

	public Share_info getGif_share_info() {
		return gif_share_info;
	}

	public void setGif_share_info(Share_info gif_share_info) {
		this.gif_share_info = gif_share_info;
	}

	public String getLogistics_company_id() {
		return logistics_company_id;
	}

	public void setLogistics_company_id(String logistics_company_id) {
		this.logistics_company_id = logistics_company_id;
	}

	public String getLogistics_order() {
		return logistics_order;
	}

	public void setLogistics_order(String logistics_order) {
		this.logistics_order = logistics_order;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_kind() {
		return order_kind;
	}

	public void setOrder_kind(String order_kind) {
		this.order_kind = order_kind;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_thumb() {
		return product_thumb;
	}

	public void setProduct_thumb(String product_thumb) {
		this.product_thumb = product_thumb;
	}

	public String getProfit_price() {
		return profit_price;
	}

	public void setProfit_price(String profit_price) {
		this.profit_price = profit_price;
	}

	public String getPurchase_price() {
		return purchase_price;
	}

	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
