/*
 * Pairs a list of PicBean entries with one separate PicBean. The getter hands back the stored list
 * itself, so changes to it are shared.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class BigPicBean implements Serializable {
	private List<PicBean> paths;
	private PicBean picBean;

	public List<PicBean> getPaths() {
		return paths;
	}

	public void setPaths(List<PicBean> paths) {
		this.paths = paths;
	}

	public PicBean getPicBean() {
		return picBean;
	}

	public void setPicBean(PicBean picBean) {
		this.picBean = picBean;
	}
}
