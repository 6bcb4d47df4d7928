/*
 * Holds a delivery address, consignee, mobile number and province as four independent strings with
 * plain accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * Nothing in this class combines province and address into a single line.
 */
public class NewOrderDetailBean implements Serializable {
	private String address;
	private String consignee;
	private String mobile;
	private String province;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
