/*
 * Describes one sku variant with up to three style slots, each an id, name and value. It also
 * holds quantities, an outer id, prices, a stock id and a count. Every field is a String stored as
 * given, with no checks. It defines no equals or hashCode, so lists and sets compare instances by
 * identity, not by sku_id.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ReGoodsBean implements Serializable{
	private String sku_id;
	/**
	 * Slots 1 to 3 share one id/name/value pattern; a slot nobody sets stays null in all three
	 * parts.
	 */
	private String style1_id;
	private String style1_name;
	private String style1_value;
	private String style2_id;
	private String style2_name;
	private String style2_value;
	private String style3_id;
	private String style3_name;
	private String style3_value;
	/**
	 * Quantities are text, so compare them as numbers, since as strings "9" sorts after "10".
	 */
	private String usable_qty;
	private String occupy_qty;
	private String outer_id;
	/**
	 * Stored apart from selling_price; nothing keeps the two in step.
	 */
	private String price;
	/**
	 * stock_id and sku_id are separate fields; nothing here links one to the other.
	 */
	private String stock_id;
	private String selling_price;
	/**
	 * The count is text, so handle "" or null before Integer.parseInt, which throws
	 * NumberFormatException on both.
	 */
	private String num;
	
	public String getSku_id() {
		return sku_id;
	}
	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
	public String getStyle1_id() {
		return style1_id;
	}
	public void setStyle1_id(String style1_id) {
		this.style1_id = style1_id;
	}
	public String getStyle1_name() {
		return style1_name;
	}
	public void setStyle1_name(String style1_name) {
		this.style1_name = style1_name;
	}
	public String getStyle1_value() {
		return style1_value;
	}
	public void setStyle1_value(String style1_value) {
		this.style1_value = style1_value;
	}
	public String getStyle2_id() {
		return style2_id;
	}
	public void setStyle2_id(String style2_id) {
		this.style2_id = style2_id;
	}
	public String getStyle2_name() {
		return style2_name;
	}
	public void setStyle2_name(String style2_name) {
		this.style2_name = style2_name;
	}
	public String getStyle2_value() {
		return style2_value;
	}
	public void setStyle2_value(String style2_value) {
		this.style2_value = style2_value;
	}
	public String getStyle3_id() {
		return style3_id;
	}
	public void setStyle3_id(String style3_id) {
		this.style3_id = style3_id;
	}
	public String getStyle3_name() {
		return style3_name;
	}
	public void setStyle3_name(String style3_name) {
		this.style3_name = style3_name;
	}
	public String getStyle3_value() {
		return style3_value;
	}
	public void setStyle3_value(String style3_value) {
		this.style3_value = style3_value;
	}
	public String getUsable_qty() {
		return usable_qty;
	}
	public void setUsable_qty(String usable_qty) {
		this.usable_qty = usable_qty;
	}
	public String getOccupy_qty() {
		return occupy_qty;
	}
	public void setOccupy_qty(String occupy_qty) {
		this.occupy_qty = occupy_qty;
	}
	public String getOuter_id() {
		return outer_id;
	}
	public void setOuter_id(String outer_id) {
		this.outer_id = outer_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStock_id() {
		return stock_id;
	}
	public void setStock_id(String stock_id) {
		this.stock_id = stock_id;
	}
	public String getSelling_price() {
		return selling_price;
	}
	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	

}
