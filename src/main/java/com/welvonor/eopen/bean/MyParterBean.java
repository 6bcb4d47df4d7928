/*
 * Carries six strings, agent_level_name, distributor_num, selling, start_date, status_name and
 * supplier_name, each exposed through a matching getter and setter.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class MyParterBean implements Serializable {
	private String agent_level_name;
	/**
	 * Stored as a String, so a count such as "12" stays text until a caller parses it for sums or
	 * sorting.
	 */
	private String distributor_num;
	private String selling;
	/**
	 * start_date is free text, and this class neither checks nor parses a date format.
	 */
	private String start_date;
	/**
	 * status_name is stored as given, and nothing here ties it to any status code.
	 */
	private String status_name;
	private String supplier_name;

	public String getAgent_level_name() {
		return agent_level_name;
	}

	public void setAgent_level_name(String agent_level_name) {
		this.agent_level_name = agent_level_name;
	}

	public String getDistributor_num() {
		return distributor_num;
	}

	public void setDistributor_num(String distributor_num) {
		this.distributor_num = distributor_num;
	}

	public String getSelling() {
		return selling;
	}

	public void setSelling(String selling) {
		this.selling = selling;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
}
