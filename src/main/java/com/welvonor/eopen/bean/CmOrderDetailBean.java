/*
 * Holds the details of one order as flat strings: buyer and consignee contact data, address parts,
 * amounts and fees, logistics data, and payment state and links, plus one nested InvoiceBean.
 * Every accessor reads or replaces a single field and nothing is computed. Any total is therefore
 * whatever value was set and is not checked against the price, fee or cut fields. All fields start
 * null.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class CmOrderDetailBean implements Serializable {
	/**
	 * Unlike the other fields, this one is public, so code can assign it directly as well as
	 * through setCity; both routes write the same storage.
	 */
	public String city;
	private String buyer_message;
	private String consignee;
	private String contactinfo;
	/**
	 * Money values such as this, express_fee, order_amount, profit_price and selling_prices are
	 * strings. Parse them before adding, because string + concatenates: "10" + "5" gives "105",
	 * not 15.
	 */
	private String cut_money;
	private String delivery_date;
	private String detail_address;
	private String district;
	private String express_fee;
	/**
	 * Java serialization writes this object along with the order, so a non-null InvoiceBean must
	 * itself be serializable, or writeObject throws NotSerializableException.
	 */
	private InvoiceBean invoice;
	private String invoice_type;
	/**
	 * The company id and the company name are set separately, and nothing here keeps them matched.
	 */
	private String logistics_company_id;
	private String logistics_company_name;
	private String logistics_order;
	private String merchant_name;
	private String mobile;
	/**
	 * Not derived from the price, fee or cut fields; getOrder_amount returns exactly what
	 * setOrder_amount last stored.
	 */
	private String order_amount;
	private String order_id;
	private String order_sn;
	private String order_time;
	private String order_type;
	/**
	 * Payment status, time, type and url are kept as raw strings, and no code here maps status
	 * values to states.
	 */
	private String pay_status;
	private String pay_time;
	private String pay_type;
	private String pay_url;
	private String profit_price;
	private String province;
	private String selling_prices;
	private String supplier_id;
	/**
	 * Separate from order_type above; the two are distinct fields and neither setter touches the
	 * other.
	 */
	private String type;

	public String getBuyer_message() {
		return buyer_message;
	}

	public void setBuyer_message(String buyer_message) {
		this.buyer_message = buyer_message;
	}

	/**
	 * Reads the public city field, so it returns a value assigned directly as well as one stored
	 * through setCity.
	 */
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

	public String getContactinfo() {
		return contactinfo;
	}

	public void setContactinfo(String contactinfo) {
		this.contactinfo = contactinfo;
	}

	public String getCut_money() {
		return cut_money;
	}

	public void setCut_money(String cut_money) {
		this.cut_money = cut_money;
	}

	public String getDelivery_date() {
		return delivery_date;
	}

	public void setDelivery_date(String delivery_date) {
		this.delivery_date = delivery_date;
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

	public String getExpress_fee() {
		return express_fee;
	}

	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}

	public InvoiceBean getInvoice() {
		return invoice;
	}

	public void setInvoice(InvoiceBean invoice) {
		this.invoice = invoice;
	}

	public String getInvoice_type() {
		return invoice_type;
	}

	public void setInvoice_type(String invoice_type) {
		this.invoice_type = invoice_type;
	}

	public String getLogistics_company_id() {
		return logistics_company_id;
	}

	public void setLogistics_company_id(String logistics_company_id) {
		this.logistics_company_id = logistics_company_id;
	}

	public String getLogistics_company_name() {
		return logistics_company_name;
	}

	public void setLogistics_company_name(String logistics_company_name) {
		this.logistics_company_name = logistics_company_name;
	}

	public String getLogistics_order() {
		return logistics_order;
	}

	public void setLogistics_order(String logistics_order) {
		this.logistics_order = logistics_order;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}

	public String getProfit_price() {
		return profit_price;
	}

	public void setProfit_price(String profit_price) {
		this.profit_price = profit_price;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
