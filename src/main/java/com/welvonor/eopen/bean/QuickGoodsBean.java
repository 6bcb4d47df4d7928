/*
 * Describes one goods line, such as a cart entry. It holds product, sku, supplier, brand and
 * merchant ids, prices, a count, and gift and discount data. Almost every field is text stored as
 * given, and only is_checked has a default. getMark joins the supplier and brand ids into one key,
 * and toString runs four fields together with no separators.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class QuickGoodsBean implements Serializable {
	
	/**
	 * This is a boxed Boolean: passing null to the setter makes the getter return null, and
	 * unboxing that in a condition throws NullPointerException.
	 */
	private Boolean is_checked = false;//设置购物车商品默认不选中
	
	private String sku_name;
	private String product_id;
	private String sku_id;
	private String selling_price;
	/**
	 * The count is text, so parse it before adding, since "2" + "3" as strings gives "23".
	 */
	private String num;
	private String other_product_id;
	private String size;
	private String pic;
	private String supplier_id;
	private String brand_id;
	
	private String description;
	private String is_freightfree;
	private String has_invoice;
	/**
	 * It has no default, so it stays null until set, unlike is_checked.
	 */
	private Boolean can_coupon;
	
	private String name;
	/**
	 * Kept apart from selling_price; nothing here ties the two together.
	 */
	private String price;
	private DiscountBean discount;
	/**
	 * Holds the same DiscountBean type as discount, so the two are told apart only by which field
	 * they sit in.
	 */
	private DiscountBean gift_data;
	private String title;
	/**
	 * Despite the name, this holds a whole GoodsBean object, not an id string.
	 */
	private GoodsBean gift_id;
	private String merchant_id;
	
	

	public String getSku_name() {
		return sku_name;
	}
	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}
	public String getProduct_id() {
		return product_id;
	}





	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}





	public String getSku_id() {
		return sku_id;
	}





	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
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





	public String getOther_product_id() {
		return other_product_id;
	}





	public void setOther_product_id(String other_product_id) {
		this.other_product_id = other_product_id;
	}





	public String getSize() {
		return size;
	}





	public void setSize(String size) {
		this.size = size;
	}





	public String getPic() {
		return pic;
	}





	public void setPic(String pic) {
		this.pic = pic;
	}



	public String getSupplier_id() {
		return supplier_id;
	}



	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}



	public String getBrand_id() {
		return brand_id;
	}



	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	
	/**
	 * Joins the supplier and brand ids with a "_" separator, so supplier "12" with brand "3"
	 * and supplier "1" with brand "23" give different marks. A null part appears as the text "null".
	 */
	public String getMark() {
		// The result is never null: with both ids unset it is "null_null", which every such bean
		// shares.
		return supplier_id+"_"+brand_id;
	}
	



	@Override
	public String toString() {
		// The parts are run together, so size "S", price "1", product "05", sku "7" and size "S",
		// price "10", product "5", sku "7" both give "S1057".
		return size+selling_price+product_id+sku_id;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIs_freightfree() {
		return is_freightfree;
	}
	public void setIs_freightfree(String is_freightfree) {
		this.is_freightfree = is_freightfree;
	}
	public String getHas_invoice() {
		return has_invoice;
	}
	public void setHas_invoice(String has_invoice) {
		this.has_invoice = has_invoice;
	}
	public Boolean getCan_coupon() {
		return can_coupon;
	}
	public void setCan_coupon(Boolean can_coupon) {
		this.can_coupon = can_coupon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public DiscountBean getDiscount() {
		return discount;
	}
	public void setDiscount(DiscountBean discount) {
		this.discount = discount;
	}
	
	public DiscountBean getGift_data() {
		return gift_data;
	}
	public void setGift_data(DiscountBean gift_data) {
		this.gift_data = gift_data;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	

	public Boolean getIs_checked() {
		return is_checked;
	}
	public void setIs_checked(Boolean is_checked) {
		this.is_checked = is_checked;
	}
	public GoodsBean getGift_id() {
		return gift_id;
	}
	public void setGift_id(GoodsBean gift_id) {
		this.gift_id = gift_id;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	

	
	

}
