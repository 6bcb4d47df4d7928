/*
 * Holds a city and a name as text. city is also a public field, so it can be set without calling
 * setCity.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class SearchLocalBean implements Serializable {
	public String city;
	private String name;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
