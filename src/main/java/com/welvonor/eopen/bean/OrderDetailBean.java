/*
 * Collects everything about a single order in one serializable object. It covers address parts,
 * consignee and contact, logistics company and tracking, payment status and link, price figures,
 * and owner and supplier ids. It also holds nested objects for share info, the invoice, the
 * ordering user and the list of products. Nearly every value is a String, including money, dates
 * and status codes, so no arithmetic or validation happens here. The static nested Order_user_info
 * can be built independently of the outer class.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
	/**
	 * Unlike the other fields, city is public, so it can be changed directly as well as through
	 * setCity. Both routes write the same field.
	 */
	public String city;
	private String buyer_message;
	private String consignee;
	private String contactinfo;
	/**
	 * Money figures such as cut_money, express_fee and order_amount are strings. No relation among
	 * them is computed or enforced here, so whoever uses a total must parse and check it.
	 */
	private String cut_money;
	private String delivery_date;
	private String delivery_status;
	private String detail_address;
	private String district;
	private String district_code;
	private String express_fee;
	/**
	 * The share, invoice and user objects stay null until they are set, so readers should test
	 * them before dereferencing.
	 */
	private Share_info gif_share_info;
	/**
	 * Both id and order_id exist and are set independently, so one can hold a value while the
	 * other is null.
	 */
	private String id;
	private InvoiceBean invoice;
	private String invoice_type;
	private String logistics_company_id;
	private String logistics_company_name;
	private String logistics_order;
	private String merchant_name;
	/**
	 * mobile sits beside contactinfo and the mobile inside Order_user_info. All three are stored
	 * separately, and nothing here keeps them in step.
	 */
	private String mobile;
	private String order_amount;
	private String order_id;
	private String order_kind;
	private String order_sn;
	private String order_time;
	/**
	 * order_kind, order_type and type are separate strings, and none is derived from another.
	 */
	private String order_type;
	private Order_user_info order_user_info;
	private String owner_id;
	/**
	 * pay_status, pay_time and pay_type are independent. Setting one does not change the others.
	 */
	private String pay_status;
	private String pay_time;
	private String pay_type;
	/**
	 * pay_url is stored as plain text, with no check that it is well formed.
	 */
	private String pay_url;
	/**
	 * The line items. setProducts keeps the caller's reference rather than copying it, so edits to
	 * that list are visible through getProducts.
	 */
	private List<OrderProductBean> products;
	/**
	 * profit_price, purchase_price and selling_prices are independent strings. For example, a
	 * selling value of "100" and a purchase value of "80" leave profit_price unchanged, because no
	 * subtraction happens here; it holds only what its setter received.
	 */
	private String profit_price;
	private String province;
	private String purchase_price;
	private String selling_prices;
	/**
	 * supplier_id and supplier_msg are set separately from owner_id and user_id, so no link
	 * between those ids is checked here.
	 */
	private String supplier_id;
	private String supplier_msg;
	private String type;
	private String user_id;

	public String getBuyer_message() {
		return buyer_message;
	}

	public void setBuyer_message(String buyer_message) {
		this.buyer_message = buyer_message;
	}

	/**
	 * Returns the same public field that callers may also read directly.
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

	public String getDelivery_status() {
		return delivery_status;
	}

	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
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

	public String getDistrict_code() {
		return district_code;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

	public String getExpress_fee() {
		return express_fee;
	}

	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}

	public Share_info getGif_share_info() {
		return gif_share_info;
	}

	public void setGif_share_info(Share_info gif_share_info) {
		this.gif_share_info = gif_share_info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getOrder_kind() {
		return order_kind;
	}

	public void setOrder_kind(String order_kind) {
		this.order_kind = order_kind;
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

	public Order_user_info getOrder_user_info() {
		return order_user_info;
	}

	public void setOrder_user_info(Order_user_info order_user_info) {
		this.order_user_info = order_user_info;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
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

	public List<OrderProductBean> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProductBean> products) {
		this.products = products;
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

	public String getPurchase_price() {
		return purchase_price;
	}

	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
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

	public String getSupplier_msg() {
		return supplier_msg;
	}

	public void setSupplier_msg(String supplier_msg) {
		this.supplier_msg = supplier_msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Describes the ordering user with head_img, mobile, user_id and user_nick strings.
	 */
	public static class Order_user_info implements Serializable {
		private String head_img;
		private String mobile;
		private String user_id;
		private String user_nick;

		public String getHead_img() {
			return head_img;
		}

		public void setHead_img(String head_img) {
			this.head_img = head_img;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getUser_id() {
			return user_id;
		}

		/**
		 * This user_id is separate from the outer bean's user_id, and setting one leaves the other
		 * unchanged.
		 */
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_nick() {
			return user_nick;
		}

		public void setUser_nick(String user_nick) {
			this.user_nick = user_nick;
		}
	}
}
