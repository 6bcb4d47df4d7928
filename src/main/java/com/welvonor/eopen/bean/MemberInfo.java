/*
 * Holds four member contact strings, member_name, phone, province and street, each set and read
 * through its own getter and setter pair.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * Every field is a String, which Java serialization supports, so instances can be serialized as
 * they stand.
 */
public class MemberInfo implements Serializable {
	private String member_name;
	private String phone;
	private String province;
	private String street;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
