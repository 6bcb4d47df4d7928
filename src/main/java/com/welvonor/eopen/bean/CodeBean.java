/*
 * Holds five strings for a merchant and its agent level: a level value and its display name, a
 * logo, a merchant id and a name. The level and its name are independent fields, so setting one
 * never updates the other.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class CodeBean implements Serializable {
	private String agent_level;
	private String agent_level_name;
	private String logo;
	private String merchant_id;
	private String merchant_name;

	public String getAgent_level() {
		return agent_level;
	}

	public void setAgent_level(String agent_level) {
		this.agent_level = agent_level;
	}

	public String getAgent_level_name() {
		return agent_level_name;
	}

	public void setAgent_level_name(String agent_level_name) {
		this.agent_level_name = agent_level_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
}
