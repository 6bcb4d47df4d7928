/*
 * Holds four strings, supplier_name, agent_level_name, status_name and start_date. These are the
 * same names MyParterBean uses, without distributor_num and selling.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * A separate type from MyParterBean, so values must be copied field by field to move between the
 * two.
 */
public class PartnerBean implements Serializable {
	private String supplier_name;
	private String agent_level_name;
	private String status_name;
	/**
	 * start_date stays text, and this class does no date parsing or ordering.
	 */
	private String start_date;

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getAgent_level_name() {
		return agent_level_name;
	}

	public void setAgent_level_name(String agent_level_name) {
		this.agent_level_name = agent_level_name;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
}
