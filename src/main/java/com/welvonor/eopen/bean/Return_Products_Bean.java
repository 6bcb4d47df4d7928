/*
 * Links an exchange_reason_id to a sku_id. Both are plain text properties with no checks, so
 * either may be null until its setter runs.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class Return_Products_Bean implements Serializable {
	private String exchange_reason_id;
	private String sku_id;

	public String getExchange_reason_id() {
		return exchange_reason_id;
	}

	public void setExchange_reason_id(String exchange_reason_id) {
		this.exchange_reason_id = exchange_reason_id;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
}
