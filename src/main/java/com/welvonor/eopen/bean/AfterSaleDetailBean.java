/*
 * Carries the detail of one after-sale record as plain properties. Each getter returns exactly
 * what its setter last stored, with no parsing, defaults or checks, so every field is null until
 * set. Money, dates and status values are strings, and the two picture lists are held as given.
 * Being Serializable, the whole record can travel in an Intent or Bundle as one object, provided
 * the lists it holds are serializable too.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or removing a
 * field changes it, and data serialized with the old shape will then fail to deserialize.
 */
public class AfterSaleDetailBean implements Serializable {
	private String address;
	private String address_consignee;
	private String address_mobile;
	private String change_reason;
	private String contact;
	/**
	 * create_date and update_date are unparsed strings; comparing them as strings orders them
	 * correctly only if their text format sorts that way.
	 */
	private String create_date;
	private String delivery_sn;
	/**
	 * express_fee, return_money and selling_prices are strings and must be converted before any
	 * arithmetic. Null or non-numeric text will make that parse throw.
	 */
	private String express_fee;
	private String from_user;
	/**
	 * The logistics company id and name are separate fields with no link between them, so code
	 * that changes one must set the other as well.
	 */
	private String logistics_company_id;
	private String logistics_company_name;
	private String merchant_name;
	private String message;
	private String order_kind;
	private String order_num;
	private String order_product_id;
	private String order_sn;
	private String order_status_name;
	private String pic;
	private String product_name;
	/**
	 * Both picture lists are stored by reference: the getter returns the very list the setter
	 * received, so changes made through either side show up in the bean.
	 */
	private List<String> product_pic;
	/**
	 * Nothing checks that the thumbnail list matches product_pic in size or order, so code that
	 * pairs them by index must guard against unequal lengths.
	 */
	private List<String> product_pic_thumb;
	private String reason_msg;
	private String reason_name;
	private String rebate_status;
	private String return_address_id;
	/**
	 * return_mode and return_mode_name are independent, as are return_status and
	 * return_status_name; setting a code does not update its name.
	 */
	private String return_mode;
	private String return_mode_name;
	private String return_money;
	private String return_sn;
	private String return_status;
	private String return_status_name;
	private String selling_prices;
	private String style_value;
	private String supplier_id;
	private String supplier_name;
	private String take_out;
	private String update_date;
	private String user_name;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_consignee() {
		return address_consignee;
	}

	public void setAddress_consignee(String address_consignee) {
		this.address_consignee = address_consignee;
	}

	public String getAddress_mobile() {
		return address_mobile;
	}

	public void setAddress_mobile(String address_mobile) {
		this.address_mobile = address_mobile;
	}

	public String getChange_reason() {
		return change_reason;
	}

	public void setChange_reason(String change_reason) {
		this.change_reason = change_reason;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getDelivery_sn() {
		return delivery_sn;
	}

	public void setDelivery_sn(String delivery_sn) {
		this.delivery_sn = delivery_sn;
	}

	public String getExpress_fee() {
		return express_fee;
	}

	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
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

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrder_kind() {
		return order_kind;
	}

	public void setOrder_kind(String order_kind) {
		this.order_kind = order_kind;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_product_id() {
		return order_product_id;
	}

	public void setOrder_product_id(String order_product_id) {
		this.order_product_id = order_product_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status_name() {
		return order_status_name;
	}

	public void setOrder_status_name(String order_status_name) {
		this.order_status_name = order_status_name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	/**
	 * Returns the stored list itself, or null if it was never set; check for null before
	 * iterating.
	 */
	public List<String> getProduct_pic() {
		return product_pic;
	}

	public void setProduct_pic(List<String> product_pic) {
		this.product_pic = product_pic;
	}

	public List<String> getProduct_pic_thumb() {
		return product_pic_thumb;
	}

	public void setProduct_pic_thumb(List<String> product_pic_thumb) {
		this.product_pic_thumb = product_pic_thumb;
	}

	public String getReason_msg() {
		return reason_msg;
	}

	public void setReason_msg(String reason_msg) {
		this.reason_msg = reason_msg;
	}

	public String getReason_name() {
		return reason_name;
	}

	public void setReason_name(String reason_name) {
		this.reason_name = reason_name;
	}

	public String getRebate_status() {
		return rebate_status;
	}

	public void setRebate_status(String rebate_status) {
		this.rebate_status = rebate_status;
	}

	public String getReturn_address_id() {
		return return_address_id;
	}

	public void setReturn_address_id(String return_address_id) {
		this.return_address_id = return_address_id;
	}

	public String getReturn_mode() {
		return return_mode;
	}

	public void setReturn_mode(String return_mode) {
		this.return_mode = return_mode;
	}

	public String getReturn_mode_name() {
		return return_mode_name;
	}

	public void setReturn_mode_name(String return_mode_name) {
		this.return_mode_name = return_mode_name;
	}

	public String getReturn_money() {
		return return_money;
	}

	/**
	 * Stored untouched, e.g. "12.50" stays "12.50". Parsing it with new BigDecimal keeps exact
	 * cents, while Double.parseDouble may not.
	 */
	public void setReturn_money(String return_money) {
		this.return_money = return_money;
	}

	public String getReturn_sn() {
		return return_sn;
	}

	public void setReturn_sn(String return_sn) {
		this.return_sn = return_sn;
	}

	public String getReturn_status() {
		return return_status;
	}

	/**
	 * Any string is accepted here, including null or an empty one.
	 */
	public void setReturn_status(String return_status) {
		this.return_status = return_status;
	}

	public String getReturn_status_name() {
		return return_status_name;
	}

	public void setReturn_status_name(String return_status_name) {
		this.return_status_name = return_status_name;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}

	public String getStyle_value() {
		return style_value;
	}

	public void setStyle_value(String style_value) {
		this.style_value = style_value;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getTake_out() {
		return take_out;
	}

	public void setTake_out(String take_out) {
		this.take_out = take_out;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		// Like every setter here, this overwrites the previous value without notifying anything,
		// so a screen already showing the record must refresh itself.
		this.user_name = user_name;
	}
}
