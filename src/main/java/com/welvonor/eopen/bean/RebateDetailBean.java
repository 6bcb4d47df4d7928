/*
 * Describes one rebate line with order_sn, product_name, product_num, profit, create_date,
 * rebate_date, rebate_status and type, all held as strings with plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class RebateDetailBean implements Serializable {
	private String create_date;
	private String order_sn;
	private String product_name;
	/**
	 * product_num and profit are text, so summing several lines needs each value parsed first, for
	 * example "3" and "1.50".
	 */
	private String product_num;
	private String profit;
	/**
	 * create_date and rebate_date are separate strings, and no ordering between them is checked.
	 */
	private String rebate_date;
	/**
	 * rebate_status and type are free-form codes, and nothing here limits or translates them.
	 */
	private String rebate_status;
	private String type;

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_num() {
		return product_num;
	}

	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getRebate_date() {
		return rebate_date;
	}

	public void setRebate_date(String rebate_date) {
		this.rebate_date = rebate_date;
	}

	public String getRebate_status() {
		return rebate_status;
	}

	public void setRebate_status(String rebate_status) {
		this.rebate_status = rebate_status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
