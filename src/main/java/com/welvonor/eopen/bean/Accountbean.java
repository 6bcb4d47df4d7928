/*
 * Mutable holder for one account record, with twelve String fields, each read and written through
 * a plain getter and setter pair. No constructor sets anything, so every field starts null and
 * stays null until its setter runs. Setters store the argument as given, with no trimming, parsing
 * or checks, so null or empty text passes straight through.
 */
package com.welvonor.eopen.bean;

public class Accountbean {
	private String id;
	private String merchant_id;
	private String operation_user;
	private String account;
	private String operation_ip;
	private String order_sn;
	private String keyword;
	private String account_type;
	private String operation_date;
	/**
	 * The accessors below keep this exact spelling, getOpertion_desc and setOpertion_desc, so any
	 * code that matches by property name must use it too.
	 */
	private String opertion_desc;
	private String status;
	/**
	 * Kept as text like every other field; callers must parse it before any arithmetic.
	 */
	private String balance;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
}
