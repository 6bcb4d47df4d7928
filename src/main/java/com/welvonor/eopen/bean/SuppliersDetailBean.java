/*
 * Holder for one supplier's detail: contact info and its type, level, distributor count, selling
 * and rebate values, logo, name, brand id, agent level, status, dates, end reason, referee and a
 * list of brand names. Several values come as a value with a _name counterpart, such as status
 * with status_name and agent_level with agent_level_name. The bean keeps each pair side by side
 * without checking that the two match. Every scalar is a String stored as given, and only
 * brand_name starts non-null.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

public class SuppliersDetailBean {
	public String getContactinfo_type() {
		return contactinfo_type;
	}
	public void setContactinfo_type(String contactinfo_type) {
		this.contactinfo_type = contactinfo_type;
	}
	public String getContactinfo() {
		return contactinfo;
	}
	public void setContactinfo(String contactinfo) {
		this.contactinfo = contactinfo;
	}
	/**
	 * These fields are declared after the accessors above that use them; Java allows this, and
	 * declaration order changes nothing.
	 */
	private String contactinfo_type;
	private String contactinfo;
	private String level;
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	private String distributor_num;
	private String selling;
	private String rebate;
	private String supplier_logo;
	private String supplier_name;
	private String brand_id;		
	private String agent_level;	
	private String agent_level_name;	
	private String status;	
	private String status_name;
	/**
	 * Dates are kept as text; nothing parses either one or checks that start_date comes before
	 * end_date.
	 */
	private String start_date;	
	private String end_date;		
	private String end_reason;	
	private String referee_id;	
	private String referee_name;	
	/**
	 * Starts as an empty list, so a fresh bean never returns null from getBrand_name.
	 */
	private List<String> brand_name=new ArrayList<String>();	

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
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public String getSupplier_logo() {
		return supplier_logo;
	}
	public void setSupplier_logo(String supplier_logo) {
		this.supplier_logo = supplier_logo;
	}
	public String getSupplier_name() {
		return supplier_name;
	}
	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getEnd_reason() {
		return end_reason;
	}
	public void setEnd_reason(String end_reason) {
		this.end_reason = end_reason;
	}
	public String getReferee_id() {
		return referee_id;
	}
	public void setReferee_id(String referee_id) {
		this.referee_id = referee_id;
	}
	public String getReferee_name() {
		return referee_name;
	}
	public void setReferee_name(String referee_name) {
		this.referee_name = referee_name;
	}
	/**
	 * Returns the held list itself, not a copy, so adding or removing entries through it changes
	 * this bean's brand names directly.
	 */
	public List<String> getBrand_name() {
		return brand_name;
	}
	/**
	 * Clears the currently held brand list in place, then replaces the reference. Callers holding
	 * the old list from getBrand_name see it emptied. Passing that same list back keeps it intact. A
	 * null argument leaves the field null, so getBrand_name can return null afterwards.
	 */
	public void setBrand_name(List<String> brand_name) {
		if (this.brand_name != null && this.brand_name != brand_name) this.brand_name.clear();
		this.brand_name = brand_name;
	}
	
}
