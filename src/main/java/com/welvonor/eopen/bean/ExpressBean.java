/*
 * Carries one delivery option as six text fields, each exposed by a getter and setter pair that
 * neither validates nor converts. Every field is null until set. Because the class is
 * Serializable, all six fields are written out when an instance is serialized.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ExpressBean implements Serializable {
	private String delivery_type_id;
	private String delivery_type_name;
	/**
	 * The carrier id and the delivery type id are separate fields, and nothing here keeps them
	 * consistent with each other.
	 */
	private String logistics_company_id;
	private String message;
	private String name;
	private String time;

	public String getDelivery_type_id() {
		return delivery_type_id;
	}

	public void setDelivery_type_id(String delivery_type_id) {
		this.delivery_type_id = delivery_type_id;
	}

	public String getDelivery_type_name() {
		return delivery_type_name;
	}

	public void setDelivery_type_name(String delivery_type_name) {
		this.delivery_type_name = delivery_type_name;
	}

	public String getLogistics_company_id() {
		return logistics_company_id;
	}

	public void setLogistics_company_id(String logistics_company_id) {
		this.logistics_company_id = logistics_company_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
