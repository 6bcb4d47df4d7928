/*
 * Leaf of the variant tree: one third-dimension option with its sku_id, quantity, prices and
 * picture path, all as Strings. It holds no child list, and it refers to its Style2Bean parent
 * only through the copied style2_value string.
 */
package com.welvonor.eopen.bean;

public class Style3Bean {

	private String style3_name;
	private String style3_value;
	private String sku_id;
	private String usable_qty;
	private String price;
	private String selling_price;
	/**
	 * Must be filled in by whoever builds the tree; the bean never takes it from a parent object.
	 */
	private String style2_value;

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	private String pic_path;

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

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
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

	public String getStyle2_value() {
		return style2_value;
	}

	public void setStyle2_value(String style2_value) {
		this.style2_value = style2_value;
	}

}
