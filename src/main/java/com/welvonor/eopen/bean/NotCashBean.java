/*
 * Records one order's not_cash amount, order_sn, order_time and selling_prices, all kept as
 * strings.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class NotCashBean implements Serializable {
	/**
	 * Amounts are strings, so a value such as "12.50" must be parsed, for example with BigDecimal,
	 * before it is compared with selling_prices.
	 */
	private String not_cash;
	private String order_sn;
	private String order_time;
	private String selling_prices;

	public String getNot_cash() {
		return not_cash;
	}

	public void setNot_cash(String not_cash) {
		this.not_cash = not_cash;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getSelling_prices() {
		return selling_prices;
	}

	public void setSelling_prices(String selling_prices) {
		this.selling_prices = selling_prices;
	}
}
