/*
 * Holds a city's name and its list of DistrictModel entries. Both types are Serializable, so a
 * whole city with its districts can be put into a Bundle.
 */
package com.welvonor.eopen.model;

import java.io.Serializable;
import java.util.List;

public class CityModel implements Serializable {
	private List<DistrictModel> districtList;
	private String name;

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
