/*
 * Forms the top level of a three-level variant tree: each instance holds one first-dimension name
 * and value plus a list of Style2Bean children, which in turn hold Style3Bean lists. Each level
 * carries its own sku_id, quantity, prices and picture path as strings, using the same field names
 * as SkuBean.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

public class Style1Bean {
	private String style1_name;
	private String style1_value;
	private String sku_id;
	/**
	 * Created once and never replaced, because setStyle2_list copies into it, so the getter always
	 * returns the same list instance.
	 */
	private List<Style2Bean> style2_list = new ArrayList<>();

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

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public List<Style2Bean> getStyle2_list() {
		return style2_list;
	}

	/**
	 * Copies the elements into the owned list instead of storing the argument. The identity check
	 * stops getStyle2_list() passed back in from being cleared before addAll, which would leave it
	 * empty. A null argument empties the list and then throws NullPointerException from addAll.
	 */
	public void setStyle2_list(List<Style2Bean> style2_list) {
		if (style2_list == this.style2_list) {
			return;
		}
		this.style2_list.clear();
		this.style2_list.addAll(style2_list);
	}

	public String getUsable_qty() {
		return usable_qty;
	}

	public void setUsable_qty(String usable_qty) {
		this.usable_qty = usable_qty;
	}

	private String usable_qty;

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

	private String price;
	private String selling_price;

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	private String pic_path;

}
