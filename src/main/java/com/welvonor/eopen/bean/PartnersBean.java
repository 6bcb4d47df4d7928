/*
 * Holds address data as consignee, detail_address, mobile and province strings, each with a plain
 * getter and setter.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * Shares field names with ReceiveAddressBean but is a separate type, so values must be copied
 * field by field between them.
 */
public class PartnersBean implements Serializable {
	private String consignee;
	private String detail_address;
	private String mobile;
	private String province;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
