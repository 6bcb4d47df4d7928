/*
 * Holds a city, a district and a provice as text. city is public, so it can be changed without
 * going through setCity.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class SheetAddressBean implements Serializable {
	public String city;
	private String district;
	private String provice;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}
}
