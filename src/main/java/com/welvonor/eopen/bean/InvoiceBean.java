/*
 * Holds invoice details as text: a consignee address (province, city, district, detail), a
 * separate invoice receiver block (name, mobile, province, city, area, address), title and type
 * fields and one boolean is_invoice flag. Accessors copy values straight through, and no field is
 * filled from another.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class InvoiceBean implements Serializable {
	/**
	 * The city field is public as well as having accessors, so direct assignment and setCity
	 * change the same value.
	 */
	public String city;
	/**
	 * The consignee address fields and the invoice_receiver_* fields are kept apart. Setting one
	 * group leaves the other untouched.
	 */
	private String consignee;
	private String detail_address;
	private String district;
	private String invoice_receiver_address;
	private String invoice_receiver_area;
	private String invoice_receiver_city;
	private String invoice_receiver_mobile;
	private String invoice_receiver_name;
	private String invoice_receiver_province;
	/**
	 * Invoice_title and title are two separate fields; each getter returns only its own value.
	 */
	private String invoice_title;
	/**
	 * The boolean starts false. Its getter is named getIs_invoice rather than using the is prefix.
	 */
	private boolean is_invoice;
	private String province;
	private String title;
	/**
	 * The invoice type is free text with no fixed set of values enforced here.
	 */
	private String invoice_type;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getInvoice_receiver_address() {
		return invoice_receiver_address;
	}

	public void setInvoice_receiver_address(String invoice_receiver_address) {
		this.invoice_receiver_address = invoice_receiver_address;
	}

	public String getInvoice_receiver_area() {
		return invoice_receiver_area;
	}

	public void setInvoice_receiver_area(String invoice_receiver_area) {
		this.invoice_receiver_area = invoice_receiver_area;
	}

	public String getInvoice_receiver_city() {
		return invoice_receiver_city;
	}

	public void setInvoice_receiver_city(String invoice_receiver_city) {
		this.invoice_receiver_city = invoice_receiver_city;
	}

	public String getInvoice_receiver_mobile() {
		return invoice_receiver_mobile;
	}

	public void setInvoice_receiver_mobile(String invoice_receiver_mobile) {
		this.invoice_receiver_mobile = invoice_receiver_mobile;
	}

	public String getInvoice_receiver_name() {
		return invoice_receiver_name;
	}

	public void setInvoice_receiver_name(String invoice_receiver_name) {
		this.invoice_receiver_name = invoice_receiver_name;
	}

	public String getInvoice_receiver_province() {
		return invoice_receiver_province;
	}

	public void setInvoice_receiver_province(String invoice_receiver_province) {
		this.invoice_receiver_province = invoice_receiver_province;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public boolean getIs_invoice() {
		return is_invoice;
	}

	public void setIs_invoice(boolean is_invoice) {
		this.is_invoice = is_invoice;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInvoice_type() {
		return invoice_type;
	}

	public void setInvoice_type(String invoice_type) {
		this.invoice_type = invoice_type;
	}
}
