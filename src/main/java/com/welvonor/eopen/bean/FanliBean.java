/*
 * Holds one rebate record as String properties: product, order number, merchant, creation date,
 * amounts and status, plus operator, account, IP address, keyword, account type and admin fields.
 * Every accessor reads or overwrites its field directly, so an unset field reads as null and no
 * value is checked or converted. Amounts such as profit and return_money stay as text, so any
 * arithmetic on them needs parsing first.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * 返利信息
 */
public class FanliBean implements Serializable{

	/**
	 * Kept fixed at 1L so serialized copies stay readable after fields change; fields added later
	 * read back as null from older copies instead of failing.
	 */
	private static final long serialVersionUID = 1L;
	
	private String product_name;
	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	private String create_date;
	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	private String merchant_name;
	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	
	

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	private String order_sn;
	/**
	 * Parse with new BigDecimal before arithmetic: "2.3" parses, but a value with a trailing unit
	 * character throws NumberFormatException, so any suffix must be stripped first.
	 */
	private String profit;//":10元 返利商品金额
	private String return_money;//":2.3元 收益
	private String status;
	private String id;
	
	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getReturn_money() {
		return return_money;
	}

	public void setReturn_money(String return_money) {
		this.return_money = return_money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	
	
	
	

	private String owner_id;
	private String merchant_id;
	private String operation_user;
	private String account;
	/**
	 * Stored as given, with no format check, so IPv4 text, IPv6 text or null all pass through
	 * unchanged.
	 */
	private String operation_ip;
	private String keyword;
	private String account_type;
	private String operation_date;
	/**
	 * The accessors use the same spelling, opertion_desc, so lookups by property name must match
	 * it exactly.
	 */
	private String opertion_desc;
	
	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getOperation_user() {
		return operation_user;
	}

	public void setOperation_user(String operation_user) {
		this.operation_user = operation_user;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOperation_ip() {
		return operation_ip;
	}

	public void setOperation_ip(String operation_ip) {
		this.operation_ip = operation_ip;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getOperation_date() {
		return operation_date;
	}

	public void setOperation_date(String operation_date) {
		this.operation_date = operation_date;
	}

	public String getOpertion_desc() {
		return opertion_desc;
	}

	public void setOpertion_desc(String opertion_desc) {
		this.opertion_desc = opertion_desc;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(String admin_id) {
		this.admin_id = admin_id;
	}

	public String getAdmin_name() {
		return admin_name;
	}

	public void setAdmin_name(String admin_name) {
		this.admin_name = admin_name;
	}

	public String getAdmin_time() {
		return admin_time;
	}

	public void setAdmin_time(String admin_time) {
		this.admin_time = admin_time;
	}

	/**
	 * Static, so it belongs to the class and always returns 1L; JavaBeans introspection ignores
	 * static methods, so it does not appear as a bean property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * admin_id, admin_name and admin_time are independent strings; setting the id does not fill in
	 * the name or the time.
	 */
	private String admin_id;
	private String admin_name;
	private String admin_time;

	private String real_name;

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
}
