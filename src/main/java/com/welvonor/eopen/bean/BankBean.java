/*
 * Holds bank card record values as strings, plus a nested Bank_info object that carries one area
 * id. Each getter returns the stored field as is and each setter replaces it, so nothing is
 * validated or converted here.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class BankBean implements Serializable {
	private String bank_id;
	/**
	 * Java serialization writes this nested object along with the bean; Bank_info is Serializable
	 * itself, and the field may be null.
	 */
	private Bank_info bank_info;
	private String bank_name;
	private String card_name;
	private String card_no;
	private String id;

	public String getBank_id() {
		return bank_id;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public Bank_info getBank_info() {
		return bank_info;
	}

	public void setBank_info(Bank_info bank_info) {
		this.bank_info = bank_info;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public static class Bank_info implements Serializable {
		private String area_id;

		public String getArea_id() {
			return area_id;
		}

		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}
	}
}
