/*
 * Holds a product id with a quantity and an invoice flag. All three are text and are passed
 * through unchanged.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class FreightXBean implements Serializable {
	private String has_invoice;
	private String num;
	private String product_id;

	public String getHas_invoice() {
		return has_invoice;
	}

	public void setHas_invoice(String has_invoice) {
		this.has_invoice = has_invoice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
}
