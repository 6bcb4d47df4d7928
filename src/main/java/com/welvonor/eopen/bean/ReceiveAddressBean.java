/*
 * Holds one saved delivery address with province, city, district and district_code,
 * detail_address, consignee, mobile, an id and an is_default flag.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ReceiveAddressBean implements Serializable {
	/**
	 * city is public while the other fields are private, so it can be written directly or through
	 * setCity. Both routes update the same field.
	 */
	public String city;
	private String consignee;
	private String detail_address;
	private String district;
	/**
	 * district_code is stored apart from district, so setting one leaves the other unchanged.
	 */
	private String district_code;
	private String id;
	/**
	 * is_default is a string, not a boolean, so checks compare its text. Nothing here ensures that
	 * only one address is marked default.
	 */
	private String is_default;
	private String mobile;
	private String province;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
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
