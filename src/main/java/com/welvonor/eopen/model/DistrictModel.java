/*
 * Holds a district's name and zipcode. The no-argument constructor leaves both null, for code that
 * fills them through the setters.
 */
package com.welvonor.eopen.model;

import java.io.Serializable;

public class DistrictModel implements Serializable {
	private String name;
	private String zipcode;

	public DistrictModel() {
	}

	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
