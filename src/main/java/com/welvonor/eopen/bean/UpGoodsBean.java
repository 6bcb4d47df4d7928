/*
 * Plain data holder for one goods item: twenty-one String properties, each with a getter and
 * setter that store and return the value unchanged. Nothing is parsed, trimmed or checked, so
 * values keep whatever text was set, including null, and any conversion is up to the caller.
 */
package com.welvonor.eopen.bean;

public class UpGoodsBean {
	/**
	 * Kept as a String like every other field, so arithmetic or comparison on it needs the caller
	 * to parse it first.
	 */
	private String price;
	private String market_price;
	private String brand_id;
	private String cat_id;
	private String cat_name;
	private String name;
	private String product_pic;
	private String is_sale;
	private String price_ctrl;
	/**
	 * Separate from the stock field below; the two are set independently and nothing here keeps
	 * them in step.
	 */
	private String stock_num;
	private String detail_url;
	private String sp_product_id;
	private String selling_price;
	private String proportion;
	private String intro;
	private String shareUrl;
	private String stock;
	/**
	 * These three and proportion are set independently; the bean does not enforce any order
	 * between start and to, or that the default lies between them.
	 */
	private String proportion_start;
	private String proportion_to;
	private String proportion_default;
	/**
	 * Declared last but its accessors come first; field and method order has no effect on
	 * behaviour.
	 */
	private String sp_discount_tpl_product_id;
	public String getSp_discount_tpl_product_id() {
		return sp_discount_tpl_product_id;
	}
	public void setSp_discount_tpl_product_id(String sp_discount_tpl_product_id) {
		this.sp_discount_tpl_product_id = sp_discount_tpl_product_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getProportion_start() {
		return proportion_start;
	}
	public void setProportion_start(String proportion_start) {
		this.proportion_start = proportion_start;
	}
	public String getProportion_to() {
		return proportion_to;
	}
	public void setProportion_to(String proportion_to) {
		this.proportion_to = proportion_to;
	}
	public String getProportion_default() {
		return proportion_default;
	}
	public void setProportion_default(String proportion_default) {
		this.proportion_default = proportion_default;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProduct_pic() {
		return product_pic;
	}
	public void setProduct_pic(String product_pic) {
		this.product_pic = product_pic;
	}
	public String getIs_sale() {
		return is_sale;
	}
	public void setIs_sale(String is_sale) {
		this.is_sale = is_sale;
	}
	public String getPrice_ctrl() {
		return price_ctrl;
	}
	public void setPrice_ctrl(String price_ctrl) {
		this.price_ctrl = price_ctrl;
	}
	public String getStock_num() {
		return stock_num;
	}
	public void setStock_num(String stock_num) {
		this.stock_num = stock_num;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public String getSp_product_id() {
		return sp_product_id;
	}
	public void setSp_product_id(String sp_product_id) {
		this.sp_product_id = sp_product_id;
	}
	public String getSelling_price() {
		return selling_price;
	}
	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}
	public String getProportion() {
		return proportion;
	}
	public void setProportion(String proportion) {
		this.proportion = proportion;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	
}
