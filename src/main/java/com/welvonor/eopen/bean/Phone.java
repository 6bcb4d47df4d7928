/*
 * Pairs a merchant_name with a mobile number and a type string, all set and read through plain
 * accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class Phone implements Serializable {
	private String merchant_name;
	private String mobile;
	/**
	 * type is free text, and no set of allowed values is checked here.
	 */
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
