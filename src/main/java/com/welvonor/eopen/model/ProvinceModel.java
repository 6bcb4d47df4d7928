/*
 * The top of a province, city and district tree: each ProvinceModel names a province and lists its
 * CityModel entries.
 */
package com.welvonor.eopen.model;

import java.io.Serializable;
import java.util.List;

public class ProvinceModel implements Serializable {
	private List<CityModel> cityList;
	private String name;

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
