/*
 * Serializable holder of a few supplier display strings. Each is read and written as given, with
 * no validation or defaults, so unset values are null.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class SupplierCodesBean implements Serializable{
	
	/**
	 * Kept as raw text; nothing here resolves or checks the path.
	 */
	private String path;
	private String supplier_name;
	public String getSupplier_photo() {
		return supplier_photo;
	}

	public void setSupplier_photo(String supplier_photo) {
		this.supplier_photo = supplier_photo;
	}


	private String supplier_photo;
	private String auth_name;

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

}
