/*
 * Carries one payment entry as four strings: a type id, an amount, an outside number and free
 * info. Each getter returns exactly what its setter stored, null until set, with no checks.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class PayBean implements Serializable{
	private String pay_type_id;
	/**
	 * Kept as text exactly as received; convert it before any arithmetic.
	 */
	private String pay_amount;//钱
	private String other_pay_sn;//单号
	private String other_pay_info;
	public String getPay_type_id() {
		return pay_type_id;
	}
	public void setPay_type_id(String pay_type_id) {
		this.pay_type_id = pay_type_id;
	}
	public String getPay_amount() {
		return pay_amount;
	}
	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}
	public String getOther_pay_sn() {
		return other_pay_sn;
	}
	public void setOther_pay_sn(String other_pay_sn) {
		this.other_pay_sn = other_pay_sn;
	}
	public String getOther_pay_info() {
		return other_pay_info;
	}
	public void setOther_pay_info(String other_pay_info) {
		this.other_pay_info = other_pay_info;
	}
	
	
}
