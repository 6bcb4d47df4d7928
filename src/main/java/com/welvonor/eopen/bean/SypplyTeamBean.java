/*
 * Holds per-distributor team figures as Strings next to a display name, with no derived values;
 * unlike SupplierCodesBean it does not implement Serializable.
 */
package com.welvonor.eopen.bean;

public class SypplyTeamBean {
	
	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistributor_id() {
		return distributor_id;
	}

	public void setDistributor_id(String distributor_id) {
		this.distributor_id = distributor_id;
	}

	public String getDistributor_num() {
		return distributor_num;
	}

	public void setDistributor_num(String distributor_num) {
		this.distributor_num = distributor_num;
	}

	public String getDistributor_selling() {
		return distributor_selling;
	}

	public void setDistributor_selling(String distributor_selling) {
		this.distributor_selling = distributor_selling;
	}

	public String getDistributor_rebate() {
		return distributor_rebate;
	}

	public void setDistributor_rebate(String distributor_rebate) {
		this.distributor_rebate = distributor_rebate;
	}

	private String distributor_id;
	private String distributor_num;//总人数
	private String distributor_selling;//总销售额
	/**
	 * No relation to distributor_selling is enforced; each figure is stored exactly as set,
	 * including null or empty text.
	 */
	private String distributor_rebate;

}
