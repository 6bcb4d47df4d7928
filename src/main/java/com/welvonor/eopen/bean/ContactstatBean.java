/*
 * Holds contact totals as strings, for addresses, partners and suppliers and a wx_friend value,
 * plus one ApplysInfoBean object.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ContactstatBean implements Serializable {
	private String address_total;
	/**
	 * Java serialization writes this object along with the totals, so a non-null ApplysInfoBean
	 * must be serializable. It is null until set.
	 */
	private ApplysInfoBean applys_info;
	/**
	 * The totals are text, so summing them needs parsing: "3" + "4" yields "34".
	 */
	private String partners_total;
	private String suppliers_total;
	private String wx_friend;

	public String getAddress_total() {
		return address_total;
	}

	public void setAddress_total(String address_total) {
		this.address_total = address_total;
	}

	public ApplysInfoBean getApplys_info() {
		return applys_info;
	}

	public void setApplys_info(ApplysInfoBean applys_info) {
		this.applys_info = applys_info;
	}

	public String getPartners_total() {
		return partners_total;
	}

	public void setPartners_total(String partners_total) {
		this.partners_total = partners_total;
	}

	public String getSuppliers_total() {
		return suppliers_total;
	}

	public void setSuppliers_total(String suppliers_total) {
		this.suppliers_total = suppliers_total;
	}

	public String getWx_friend() {
		return wx_friend;
	}

	public void setWx_friend(String wx_friend) {
		this.wx_friend = wx_friend;
	}
}
