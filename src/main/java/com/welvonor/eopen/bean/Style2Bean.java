/*
 * Represents one second-dimension option under a Style1Bean and holds its own Style3Bean children.
 * It repeats the parent's style1_value as a plain string, which is its only link back to the
 * parent level, since it holds no object reference to it.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

public class Style2Bean {

	private String style2_name;
	private String style2_value;
	private String sku_id;
	/**
	 * Owned list that is filled only by copying in setStyle3_list, so the same instance is
	 * returned for the bean's whole life.
	 */
	private List<Style3Bean> style3_list = new ArrayList<>();
	private String usable_qty;
	private String price;
	private String selling_price;
	private String style1_value;
	public String getPic_path() {
		return pic_path;
	}
	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
	private String pic_path;
	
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
	public String getSku_id() {
		return sku_id;
	}
	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
	public List<Style3Bean> getStyle3_list() {
		return style3_list;
	}
	
	/**
	 * Follows the same copy-in rule as Style1Bean.setStyle2_list: passing the bean's own list is a
	 * no-op, and a null argument empties the list before addAll throws NullPointerException.
	 */
	public void setStyle3_list(List<Style3Bean> style3_list) {
		if (style3_list == this.style3_list) {
			return;
		}
		this.style3_list.clear();
		this.style3_list.addAll(style3_list);
	}
	public String getUsable_qty() {
		return usable_qty;
	}

	public void setUsable_qty(String usable_qty) {
		this.usable_qty = usable_qty;
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getStyle1_value() {
		return style1_value;
	}

	public void setStyle1_value(String style1_value) {
		this.style1_value = style1_value;
	}

	
}
