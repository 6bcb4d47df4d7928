/*
 * Holds an account's money figures as the strings they were set with. Nothing here parses or sums
 * them, so callers convert them before any arithmetic. Being Serializable, it can be put in an
 * Intent or Bundle.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class AccountNumBean implements Serializable {
	/**
	 * All five amounts are null until set, so callers must check for null before parsing.
	 */
	private String account_money;
	private String all_money;
	private String allow_cash;
	private String coming_money;
	private String not_cash;

	public String getAccount_money() {
		return account_money;
	}

	public void setAccount_money(String account_money) {
		this.account_money = account_money;
	}

	public String getAll_money() {
		return all_money;
	}

	public void setAll_money(String all_money) {
		this.all_money = all_money;
	}

	public String getAllow_cash() {
		return allow_cash;
	}

	public void setAllow_cash(String allow_cash) {
		this.allow_cash = allow_cash;
	}

	public String getComing_money() {
		return coming_money;
	}

	public void setComing_money(String coming_money) {
		this.coming_money = coming_money;
	}

	public String getNot_cash() {
		return not_cash;
	}

	public void setNot_cash(String not_cash) {
		this.not_cash = not_cash;
	}
}
