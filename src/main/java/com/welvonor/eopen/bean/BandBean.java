/*
 * Holds a brand's id, logo and name as strings with plain accessors. With no serialVersionUID
 * declared, Java derives one from the class shape, so adding or renaming fields changes it.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class BandBean implements Serializable {
	private String brand_id;
	private String brand_logo;
	private String brand_name;

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
}
