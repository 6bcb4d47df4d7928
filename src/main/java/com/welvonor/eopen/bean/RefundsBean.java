/*
 * Holds one return or refund record. It covers order and return ids; supplier, merchant and user
 * ids; reason, status and mode codes with display names; money amounts; product and sku details;
 * contact and shipping data; and operator ids. Every field is a String stored exactly as given,
 * and no getter or setter checks or converts anything. Code fields and their matching name fields
 * are set independently, so nothing keeps a status code and its name in step.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and older serialized copies then fail to load.
 */
public class RefundsBean implements Serializable{

	private String order_return_id;
	/**
	 * order_id and order_sn are two separate identifiers for the order; setting one leaves the
	 * other unchanged.
	 */
	private String order_id;
	private String order_sn;
	private String return_sn;
	private String order_product_id;
	private String supplier_id;
	private String supplier_name;
	private String merchant_id;
	private String user_id;
	private String reason_id;
	/**
	 * product_num, num and order_num are three separate counts kept as text. Integer.parseInt
	 * throws NumberFormatException on null or "", so check for both before parsing.
	 */
	private String product_num;
	private String num;
	private String reason_msg;
	/**
	 * reason_name, reason_msg and reason_remark are separate text fields beside reason_id; none is
	 * derived from another.
	 */
	private String reason_name;
	private String reason_remark;
	private String order_num;
	private String return_type;
	
	/**
	 * The status code and status name are filled separately, so the code may be updated while the
	 * name still shows the old state.
	 */
	private String return_status;
	private String return_status_name;
	private String return_mode;//退货方式
	private String return_mode_name;
	/**
	 * Money values are text: joining return_money "10" and express_fee "5" with + gives "105", so
	 * convert both before arithmetic.
	 */
	private String return_money;//退款金额
	private String return_card;//退回代金卡
	private String express_fee;//运费
	 
	private String order_status_name;
	/**
	 * Dates are text, so sorting them matches time order only when every value uses the same
	 * fixed-width format.
	 */
	private String create_date;
	private String update_date;
	
	private String product_id;
	private String product_name;
	private String sku_info;
	private String selling;
	private String message;
	private String style_value;
	private String product_pic;
	
	/**
	 * from_user is independent of user_id and user_name; nothing here fills one from another.
	 */
	private String from_user;
	
	private String pic;
	/**
	 * The contact fields consignee, mobile, user_name and contact are separate strings; this bean
	 * does not check or format any of them.
	 */
	private String consignee;
	private String mobile;
	private String user_name;
	private String contact;
	private String return_address_id;
	
	/**
	 * Holds the shipping number plus a company id and name; the name is not looked up from the id
	 * here.
	 */
	private String delivery_sn;
	private String logistics_company_id;
	private String logistics_company_name;
	private String merchant_name;
	/**
	 * The operator id and name are held as a pair with no link between them.
	 */
	private String operate_id;
	private String operate_name;

	/**
	 * Type, kind and involve_status are codes kept as text, with no allowed set defined here.
	 */
	private String order_type;
	private String order_kind;
	private String profit;
	private String involve_status;
	


	/**
	 * The accessors follow no field order; each one only reads or writes its own field.
	 */
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getOrder_return_id() {
		return order_return_id;
	}
	public void setOrder_return_id(String order_return_id) {
		this.order_return_id = order_return_id;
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
	public String getReturn_sn() {
		return return_sn;
	}
	public void setReturn_sn(String return_sn) {
		this.return_sn = return_sn;
	}
	public String getOrder_product_id() {
		return order_product_id;
	}
	public void setOrder_product_id(String order_product_id) {
		this.order_product_id = order_product_id;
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
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	/**
	 * Setting return_mode leaves return_mode_name as it was.
	 */
	public String getReturn_mode() {
		return return_mode;
	}
	public void setReturn_mode(String return_mode) {
		this.return_mode = return_mode;
	}
	public String getReturn_status() {
		return return_status;
	}
	/**
	 * Any text is accepted as a status, including null or empty.
	 */
	public void setReturn_status(String return_status) {
		this.return_status = return_status;
	}
	public String getReturn_money() {
		return return_money;
	}
	/**
	 * Stored as given, so a value such as "12.50" keeps its trailing zero because no number
	 * conversion happens.
	 */
	public void setReturn_money(String return_money) {
		this.return_money = return_money;
	}
	public String getExpress_fee() {
		return express_fee;
	}
	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}
	
	
	public String getReason_id() {
		return reason_id;
	}
	public void setReason_id(String reason_id) {
		this.reason_id = reason_id;
	}
	public String getProduct_num() {
		return product_num;
	}
	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getReason_msg() {
		return reason_msg;
	}
	public void setReason_msg(String reason_msg) {
		this.reason_msg = reason_msg;
	}
	
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getOrder_type() {
		return order_type;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	

	public String getProfit() {
		return profit;
	}
	/**
	 * Profit is text like the other money fields; nothing here computes it from selling or
	 * return_money.
	 */
	public void setProfit(String profit) {
		this.profit = profit;
	}
	public String getFrom_user() {
		return from_user;
	}
	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}
	
	public String getOrder_kind() {
		return order_kind;
	}
	public void setOrder_kind(String order_kind) {
		this.order_kind = order_kind;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSelling() {
		return selling;
	}
	public void setSelling(String selling) {
		this.selling = selling;
	}
	
	public String getProduct_pic() {
		return product_pic;
	}
	public void setProduct_pic(String product_pic) {
		this.product_pic = product_pic;
	}
	
	/**
	 * return_type is a separate code from return_mode; nothing here relates them.
	 */
	public String getReturn_type() {
		return return_type;
	}
	public void setReturn_type(String return_type) {
		this.return_type = return_type;
	}
	public String getReturn_card() {
		return return_card;
	}
	/**
	 * Set on its own; return_money is not reduced or adjusted when this changes.
	 */
	public void setReturn_card(String return_card) {
		this.return_card = return_card;
	}
	public String getLogistics_company_id() {
		return logistics_company_id;
	}
	public void setLogistics_company_id(String logistics_company_id) {
		this.logistics_company_id = logistics_company_id;
	}
	public String getDelivery_sn() {
		return delivery_sn;
	}
	public void setDelivery_sn(String delivery_sn) {
		this.delivery_sn = delivery_sn;
	}
	public String getInvolve_status() {
		return involve_status;
	}
	public void setInvolve_status(String involve_status) {
		this.involve_status = involve_status;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getUpdate_date() {
		return update_date;
	}
	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
	public String getOperate_name() {
		return operate_name;
	}
	public void setOperate_name(String operate_name) {
		this.operate_name = operate_name;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getSku_info() {
		return sku_info;
	}
	public void setSku_info(String sku_info) {
		this.sku_info = sku_info;
	}
	public String getOperate_id() {
		return operate_id;
	}
	public void setOperate_id(String operate_id) {
		this.operate_id = operate_id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getMobile() {
		return mobile;
	}
	/**
	 * Stored as given with no format check, so any string passes.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getReturn_status_name() {
		return return_status_name;
	}
	public void setReturn_status_name(String return_status_name) {
		this.return_status_name = return_status_name;
	}
	public String getReturn_mode_name() {
		return return_mode_name;
	}
	public void setReturn_mode_name(String return_mode_name) {
		this.return_mode_name = return_mode_name;
	}
	public String getOrder_status_name() {
		return order_status_name;
	}
	public void setOrder_status_name(String order_status_name) {
		this.order_status_name = order_status_name;
	}
	/**
	 * Holds an id only; the address details are not kept in this bean.
	 */
	public String getReturn_address_id() {
		return return_address_id;
	}
	public void setReturn_address_id(String return_address_id) {
		this.return_address_id = return_address_id;
	}
	public String getStyle_value() {
		return style_value;
	}
	public void setStyle_value(String style_value) {
		this.style_value = style_value;
	}
	/**
	 * Read back exactly as set; it is not refreshed when logistics_company_id changes.
	 */
	public String getLogistics_company_name() {
		return logistics_company_name;
	}
	public void setLogistics_company_name(String logistics_company_name) {
		this.logistics_company_name = logistics_company_name;
	}
	public String getReason_name() {
		return reason_name;
	}
	public void setReason_name(String reason_name) {
		this.reason_name = reason_name;
	}
	/**
	 * The remark is kept apart from reason_msg, and both may be set at once.
	 */
	public String getReason_remark() {
		return reason_remark;
	}
	public void setReason_remark(String reason_remark) {
		this.reason_remark = reason_remark;
	}
	
	
}
