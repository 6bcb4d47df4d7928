/*
 * Gathers a wide record of supplier, partner, referee, address and sales figures in one object,
 * together with two nested lists and two check flags. Every getter returns its field as stored and
 * every setter replaces it, with no checks or derived values, so callers can fill it in any order.
 * The data list starts empty, so goods can be added without a prior setData call, while brand_name
 * and list start null. Lists are kept by reference, so changes made through a returned list alter
 * this bean.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the lists together with their elements. Every QuickGoodsBean and
 * OrderDetailBean held here must therefore itself be Serializable, or writeObject throws
 * NotSerializableException.
 */
public class SupplierBean implements Serializable {
	/**
	 * city is the only public field, so it can be written directly without setCity.
	 */
	public String city;
	private String address_total;
	private String agent_level_name;
	private String agentlevel;
	/**
	 * brand_name starts null, so code that loops over getBrand_name must handle null when the
	 * value was never set.
	 */
	private List<String> brand_name;
	private String consignee;
	private String contactinfo;
	private String contactinfo_type;
	private List<QuickGoodsBean> data = new java.util.ArrayList<QuickGoodsBean>(); // the goods screens add to a new bean
	private String detail_address;
	private String distributor_num;
	private String district;
	/**
	 * is_item_check and ischeck are separate flags that both start false. Nothing here links them,
	 * so setting one leaves the other unchanged.
	 */
	private boolean is_item_check;
	private boolean ischeck;
	private List<OrderDetailBean> list;
	private String logo;
	private String mobile;
	private String order_num;
	private String partner_id;
	private String partner_logo;
	private String partner_mobile;
	private String partner_num;
	/**
	 * Money and counts such as prices, selling_prices, rebate, order_num and trade_num are
	 * strings. As text, "100" sorts before "20", so parse them before comparing or summing.
	 */
	private String prices;
	private String province;
	private String real_name;
	private String rebate;
	private String referee_id;
	private String referee_name;
	private String selling;
	private String selling_prices;
	/**
	 * start_date is text with no format enforced here; parse it before comparing dates.
	 */
	private String start_date;
	/**
	 * status and status_name are stored separately and nothing keeps them consistent; updating one
	 * leaves the other as it was.
	 */
	private String status;
	private String status_name;
	private String supplier_id;
	private String supplier_logo;
	private String supplier_name;
	private String trade_num;

	public String getAddress_total() {
		return address_total;
	}

	public void setAddress_total(String address_total) {
		this.address_total = address_total;
	}

	public String getAgent_level_name() {
		return agent_level_name;
	}

	public void setAgent_level_name(String agent_level_name) {
		this.agent_level_name = agent_level_name;
	}

	public String getAgentlevel() {
		return agentlevel;
	}

	public void setAgentlevel(String agentlevel) {
		this.agentlevel = agentlevel;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this bean.
	 */
	public List<String> getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(List<String> brand_name) {
		this.brand_name = brand_name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getContactinfo() {
		return contactinfo;
	}

	public void setContactinfo(String contactinfo) {
		this.contactinfo = contactinfo;
	}

	public String getContactinfo_type() {
		return contactinfo_type;
	}

	public void setContactinfo_type(String contactinfo_type) {
		this.contactinfo_type = contactinfo_type;
	}

	public List<QuickGoodsBean> getData() {
		return data;
	}

	/**
	 * setData may replace the list with null, after which getData returns null. The empty starting
	 * list therefore only holds until setData is called.
	 */
	public void setData(List<QuickGoodsBean> data) {
		this.data = data;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}

	public String getDistributor_num() {
		return distributor_num;
	}

	public void setDistributor_num(String distributor_num) {
		this.distributor_num = distributor_num;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * These boolean getters use the get prefix; bean introspection still reads them as properties
	 * named is_item_check and ischeck.
	 */
	public boolean getIs_item_check() {
		return is_item_check;
	}

	public void setIs_item_check(boolean is_item_check) {
		this.is_item_check = is_item_check;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	/**
	 * list stays null until setList is called. It holds OrderDetailBean entries, kept apart from
	 * the goods in data.
	 */
	public List<OrderDetailBean> getList() {
		return list;
	}

	public void setList(List<OrderDetailBean> list) {
		this.list = list;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getPartner_logo() {
		return partner_logo;
	}

	public void setPartner_logo(String partner_logo) {
		this.partner_logo = partner_logo;
	}

	public String getPartner_mobile() {
		return partner_mobile;
	}

	public void setPartner_mobile(String partner_mobile) {
		this.partner_mobile = partner_mobile;
	}

	public String getPartner_num() {
		return partner_num;
	}

	public void setPartner_num(String partner_num) {
		this.partner_num = partner_num;
	}

	public String getPrices() {
		return prices;
	}

	public void setPrices(String prices) {
		this.prices = prices;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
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

	public String getSelling() {
		return selling;
	}

	public void setSelling(String selling) {
		this.selling = selling;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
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

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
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

	public String getTrade_num() {
		return trade_num;
	}

	public void setTrade_num(String trade_num) {
		this.trade_num = trade_num;
	}
}
