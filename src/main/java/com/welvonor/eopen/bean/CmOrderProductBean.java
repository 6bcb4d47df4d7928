/*
 * Groups one order product's info object with its card data: a list of CardBean entries, plus a
 * card string and a card url kept as separate strings. The list getter and setter pass the same
 * list reference through, so edits to that list are shared.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class CmOrderProductBean implements Serializable {
	private List<CardBean> card_code;
	private String card_str;
	private String card_url;
	private Product_infoBean product_info;

	public List<CardBean> getCard_code() {
		return card_code;
	}

	public void setCard_code(List<CardBean> card_code) {
		this.card_code = card_code;
	}

	public String getCard_str() {
		return card_str;
	}

	public void setCard_str(String card_str) {
		this.card_str = card_str;
	}

	public String getCard_url() {
		return card_url;
	}

	public void setCard_url(String card_url) {
		this.card_url = card_url;
	}

	public Product_infoBean getProduct_info() {
		return product_info;
	}

	public void setProduct_info(Product_infoBean product_info) {
		this.product_info = product_info;
	}
}
