/*
 * Holds a position as latitude and longitude doubles plus city, address and place-name text. It
 * also supports copying through clone.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class LocationBean implements Serializable, Cloneable {
	/**
	 * City is public, so code can set it without setCity, and both paths reach the same field.
	 */
	public String city;
	private String addStr;
	/**
	 * Coordinates default to 0.0 until set, so an unset bean reads as 0.0 latitude and 0.0
	 * longitude.
	 */
	private double latitude;
	private String locName;
	private double longitude;

	/**
	 * Object.clone makes a shallow field-by-field copy. The doubles are duplicated, and the String
	 * references are shared, which is harmless because strings cannot change. Callers must cast
	 * the returned Object.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Because the class implements Cloneable, super.clone does not throw this exception,
			// so the catch only turns the checked exception into an error.
			throw new AssertionError(e);
		}
	}

	public String getAddStr() {
		return addStr;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
