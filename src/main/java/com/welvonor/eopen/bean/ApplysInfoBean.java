/*
 * Holds one application entry's name, content and num as strings set through plain accessors. num
 * is not parsed, so callers convert it before arithmetic.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ApplysInfoBean implements Serializable {
	private String applys_content;
	private String applys_name;
	/**
	 * This is null until set.
	 */
	private String num;

	public String getApplys_content() {
		return applys_content;
	}

	public void setApplys_content(String applys_content) {
		this.applys_content = applys_content;
	}

	public String getApplys_name() {
		return applys_name;
	}

	public void setApplys_name(String applys_name) {
		this.applys_name = applys_name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
