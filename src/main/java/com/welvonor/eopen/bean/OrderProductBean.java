/*
 * Holds one product entry of an order list: name, thumbnail, prices, quantity, ids, after-sale,
 * return and gift flags, a detail link, one nested SkuBean and a list of CardBean entries.
 * Accessors read and overwrite fields directly, and the card list is the only field that starts
 * non-null. Flags and amounts are text, so tests such as can_type need string comparison, for
 * example "1".equals(value).
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表信息
 */
public class OrderProductBean implements Serializable {

	/**
	 * Kept fixed, so fields added later read back as null from older serialized copies instead of
	 * failing; serialization also requires any SkuBean and CardBean values held here to be
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String product_name;//":"产品名称",
	private String thumb;//":"图片地址",
	private SkuBean sku;//":{},
	private String selling_price;//":13300.0,
	private String purchase_price;//":8355,
	private String num;//":"1",
	/**
	 * Stored independently of selling_price and purchase_price; nothing here recomputes it when
	 * either one changes.
	 */
	private String profit_price;//":"100",
	private String product_id;//":1,
	private String order_product_id;//":1,
	private String can_type;//":is_return  0 不能售后，1能售后
	private String is_return;//付定结果  0代表否 1代表是
	private String is_gift;//是否是赠品 0代表否 1代表是
	private String detail_url;
	/**
	 * Starts as an empty ArrayList, so getCard never returns null on a fresh bean, but setCard
	 * stores the given list itself, and passing null replaces it with null.
	 */
	private List<CardBean> card = new ArrayList<>();//card_list": [{"card_title": "卡券名称", "card_code": "XXX卡券号"}, {"card_title": "卡券名称", "card_code": "XXX卡券号"}]

	public List<CardBean> getCard() {
		return card;
	}

	public void setCard(List<CardBean> card) {
		this.card = card;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getPurchase_price() {
		return purchase_price;
	}

	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
	}

	public SkuBean getSku() {
		return sku;
	}

	public void setSku(SkuBean sku) {
		this.sku = sku;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProfit_price() {
		return profit_price;
	}

	public void setProfit_price(String profit_price) {
		this.profit_price = profit_price;
	}

	public String getIs_return() {
		return is_return;
	}

	public void setIs_return(String is_return) {
		this.is_return = is_return;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getOrder_product_id() {
		return order_product_id;
	}

	public void setOrder_product_id(String order_product_id) {
		this.order_product_id = order_product_id;
	}

	public String getCan_type() {
		return can_type;
	}

	public void setCan_type(String can_type) {
		this.can_type = can_type;
	}

	public String getIs_gift() {
		return is_gift;
	}

	public void setIs_gift(String is_gift) {
		this.is_gift = is_gift;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
}
