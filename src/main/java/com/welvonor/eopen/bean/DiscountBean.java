/*
 * Holds one discount record as plain mutable fields, each copied in and out by a matching getter
 * and setter with no checks or conversion. Amounts and the shipping flag are kept as text, so any
 * arithmetic or comparison needs the caller to parse them first.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class DiscountBean implements Serializable {
	private String discount_id;
	private String cut_money;
	private String cut_discount;
	/**
	 * Despite its name, this field holds a list of GoodsBean objects, not an id. The setter keeps
	 * the caller's list reference rather than a copy, so later edits to that list show up through
	 * the getter.
	 */
	private List<GoodsBean> gift_id;
	private String is_free_shipping;

	public String getDiscount_id() {
		return discount_id;
	}

	public void setDiscount_id(String discount_id) {
		this.discount_id = discount_id;
	}

	public String getCut_money() {
		return cut_money;
	}

	public void setCut_money(String cut_money) {
		this.cut_money = cut_money;
	}

	public String getCut_discount() {
		return cut_discount;
	}

	public void setCut_discount(String cut_discount) {
		this.cut_discount = cut_discount;
	}

	public List<GoodsBean> getGift_id() {
		return gift_id;
	}

	public void setGift_id(List<GoodsBean> gift_id) {
		this.gift_id = gift_id;
	}

	public String getIs_free_shipping() {
		return is_free_shipping;
	}

	public void setIs_free_shipping(String is_free_shipping) {
		this.is_free_shipping = is_free_shipping;
	}
}
