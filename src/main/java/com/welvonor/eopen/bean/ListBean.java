/*
 * Serializable holder for one partner entry: name, id, number, logo, mobile, rebate, real name,
 * order count and selling prices. All are Strings, set and read as given.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ListBean implements Serializable {
	/**
	 * An explicit version, so Java serialization does not compute one from the class shape; adding
	 * fields keeps old streams readable, while changing a field's type does not.
	 */
	private static final long serialVersionUID = 1L;
	private String partner_name;
	private String order_num;
	private String partner_logo;
	private String real_name;
	private String partner_rebate;
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}
	/**
	 * Declared after the accessors above that use it; Java fields are visible throughout the
	 * class, so this order has no effect.
	 */
	private String partner_id;
	private String partner_num;
	private String partner_mobile;
	private String selling_prices;
	public String getPartner_logo() {
		return partner_logo;
	}
	public void setPartner_logo(String partner_logo) {
		this.partner_logo = partner_logo;
	}
	public String getPartner_mobile() {
		return partner_mobile;
	}
	public void setPartner_mobile(String partner_mobile) {
		this.partner_mobile = partner_mobile;
	}
	public String getPartner_name() {
		return partner_name;
	}
	public void setPartner_name(String partner_name) {
		this.partner_name = partner_name;
	}



	public String getPartner_num() {
		return partner_num;
	}
	public void setPartner_num(String partner_num) {
		this.partner_num = partner_num;
	}
	public String getPartner_rebate() {
		return partner_rebate;
	}
	public void setPartner_rebate(String partner_rebate) {
		this.partner_rebate = partner_rebate;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getSelling_prices() {
		return selling_prices;
	}
	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}
}
