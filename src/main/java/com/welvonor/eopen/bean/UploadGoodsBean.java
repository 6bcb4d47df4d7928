/*
 * Pairs a url with an isNet flag. The constructor sets both, and the setters can change them
 * later.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class UploadGoodsBean implements Serializable {
	private boolean isNet;
	private String url;

	/**
	 * The only constructor takes url before isNet, and there is no no-argument constructor. Tools
	 * that create beans reflectively through one cannot build this class.
	 */
	public UploadGoodsBean(String url, boolean isNet) {
		this.url = url;
		this.isNet = isNet;
	}

	public boolean getIsNet() {
		return isNet;
	}

	public void setIsNet(boolean isNet) {
		this.isNet = isNet;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
