/*
 * Groups five address strings: an api value and four notify values, split by channel and by
 * recharge versus order payment. These are plain get/set pairs with no checks, so each value is
 * null until it is set.
 */
package com.welvonor.eopen.bean;

/**
 * Unlike the sibling beans here, it does not implement Serializable, so writing it to an object
 * stream throws NotSerializableException.
 */
public class PayUrlBean {

	private String api;
	private String alipay_recharge_notify;
	private String alipay_order_pay_notify;
	private String wx_recharge_notify;
	private String wx_order_pay_notify;
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getAlipay_recharge_notify() {
		return alipay_recharge_notify;
	}
	public void setAlipay_recharge_notify(String alipay_recharge_notify) {
		this.alipay_recharge_notify = alipay_recharge_notify;
	}
	public String getAlipay_order_pay_notify() {
		return alipay_order_pay_notify;
	}
	public void setAlipay_order_pay_notify(String alipay_order_pay_notify) {
		this.alipay_order_pay_notify = alipay_order_pay_notify;
	}
	public String getWx_recharge_notify() {
		return wx_recharge_notify;
	}
	public void setWx_recharge_notify(String wx_recharge_notify) {
		this.wx_recharge_notify = wx_recharge_notify;
	}
	public String getWx_order_pay_notify() {
		return wx_order_pay_notify;
	}
	public void setWx_order_pay_notify(String wx_order_pay_notify) {
		this.wx_order_pay_notify = wx_order_pay_notify;
	}

}
