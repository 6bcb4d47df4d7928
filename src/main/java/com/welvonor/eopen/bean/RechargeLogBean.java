/*
 * Holds one recharge log row: account, order number, operation date and description, all as text
 * with plain get/set pairs.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class RechargeLogBean implements Serializable{
	
	/**
	 * Fixed so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String account;
	
	private String order_sn;
	/**
	 * The date is kept as text; nothing parses it or checks its format.
	 */
	private String operation_date;
	private String opertion_desc;
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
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
	
	
}
