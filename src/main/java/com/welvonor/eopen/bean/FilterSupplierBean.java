/*
 * Holds a supplier's id and name with its list of ShopBandBean entries. The setter keeps the given
 * list reference, so changes to that list appear through getList.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterSupplierBean implements Serializable {
	private ArrayList<ShopBandBean> list;
	private String supplier_id;
	private String supplier_name;

	public ArrayList<ShopBandBean> getList() {
		return list;
	}

	public void setList(ArrayList<ShopBandBean> list) {
		this.list = list;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
}
