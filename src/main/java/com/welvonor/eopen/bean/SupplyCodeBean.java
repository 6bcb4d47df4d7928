/*
 * Holds one invite code record: the code and its link, an owner name and logo, a status, a time
 * window and usage counts. All of them are text, with get/set pairs that do no checks.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class SupplyCodeBean implements Serializable {
	private String add_time;
	private String agent_level_name;
	/**
	 * add_time and end_time are strings, and nothing here parses them. Telling whether a code has
	 * lapsed means parsing end_time first.
	 */
	private String end_time;
	private String id;
	private String invite_code;
	private String link;
	private String logo;
	private String merchant_name;
	private String status;
	/**
	 * total_num and use_num are text too, so the remaining uses need parsing. For "10" and "3",
	 * Integer.parseInt gives 10 - 3 = 7, while a null value makes parseInt throw
	 * NumberFormatException.
	 */
	private String total_num;
	private String use_num;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAgent_level_name() {
		return agent_level_name;
	}

	public void setAgent_level_name(String agent_level_name) {
		this.agent_level_name = agent_level_name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}
}
