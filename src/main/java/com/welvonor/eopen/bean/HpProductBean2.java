/*
 * Carries two products side by side in one object, as slot 1 and slot 2, each with a merchant id,
 * name, id, price, image, url, favourite total and favourite flag. The slots share nothing: each
 * setter writes only its own field, so filling slot 1 leaves every slot 2 field null. All values
 * are Strings stored as given, with no parsing or checks.
 */
package com.welvonor.eopen.bean;

public class HpProductBean2 {
	
	/**
	 * Merchant ids sit apart from the product groups below but pair with them by suffix, so
	 * merchant_id1 goes with the fields ending in 1.
	 */
	private String merchant_id1;
	private String merchant_id2;
	
	private String product_name1;
	private String product_id1;
	private String product_price1;
	private String product_img1;
	private String product_url1;
	/**
	 * Kept as text rather than a number, like the price above; both must be parsed before counting
	 * or comparing.
	 */
	private String favorite_total1;
	/**
	 * The flag is a String, not a boolean, and the setter accepts any value, so readers decide
	 * which text counts as set.
	 */
	private String is_favorite1;
	
	/**
	 * The second slot repeats the first slot's fields one for one, so any change to one slot's
	 * fields needs the same change here.
	 */
	private String product_name2;
	private String product_id2;
	private String product_price2;
	private String product_img2;
	private String product_url2;
	private String favorite_total2;
	private String is_favorite2;
	
	public String getMerchant_id1() {
		return merchant_id1;
	}
	public void setMerchant_id1(String merchant_id1) {
		this.merchant_id1 = merchant_id1;
	}
	public String getMerchant_id2() {
		return merchant_id2;
	}
	public void setMerchant_id2(String merchant_id2) {
		this.merchant_id2 = merchant_id2;
	}
	public String getProduct_name1() {
		return product_name1;
	}
	public void setProduct_name1(String product_name1) {
		this.product_name1 = product_name1;
	}
	public String getProduct_id1() {
		return product_id1;
	}
	public void setProduct_id1(String product_id1) {
		this.product_id1 = product_id1;
	}
	public String getProduct_price1() {
		return product_price1;
	}
	public void setProduct_price1(String product_price1) {
		this.product_price1 = product_price1;
	}
	public String getProduct_img1() {
		return product_img1;
	}
	public void setProduct_img1(String product_img1) {
		this.product_img1 = product_img1;
	}
	public String getProduct_url1() {
		return product_url1;
	}
	public void setProduct_url1(String product_url1) {
		this.product_url1 = product_url1;
	}
	public String getFavorite_total1() {
		return favorite_total1;
	}
	public void setFavorite_total1(String favorite_total1) {
		this.favorite_total1 = favorite_total1;
	}
	public String getIs_favorite1() {
		return is_favorite1;
	}
	public void setIs_favorite1(String is_favorite1) {
		this.is_favorite1 = is_favorite1;
	}
	public String getProduct_name2() {
		return product_name2;
	}
	public void setProduct_name2(String product_name2) {
		this.product_name2 = product_name2;
	}
	public String getProduct_id2() {
		return product_id2;
	}
	public void setProduct_id2(String product_id2) {
		this.product_id2 = product_id2;
	}
	public String getProduct_price2() {
		return product_price2;
	}
	public void setProduct_price2(String product_price2) {
		this.product_price2 = product_price2;
	}
	public String getProduct_img2() {
		return product_img2;
	}
	public void setProduct_img2(String product_img2) {
		this.product_img2 = product_img2;
	}
	public String getProduct_url2() {
		return product_url2;
	}
	public void setProduct_url2(String product_url2) {
		this.product_url2 = product_url2;
	}
	public String getFavorite_total2() {
		return favorite_total2;
	}
	public void setFavorite_total2(String favorite_total2) {
		this.favorite_total2 = favorite_total2;
	}
	public String getIs_favorite2() {
		return is_favorite2;
	}
	public void setIs_favorite2(String is_favorite2) {
		this.is_favorite2 = is_favorite2;
	}
	
	
	
}
