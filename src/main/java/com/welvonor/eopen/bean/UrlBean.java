/*
 * Holds an apiUri, a noncestr, a time and a version as text, each read and written as given.
 * Nothing here generates or checks noncestr or time; they stay null until set.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class UrlBean implements Serializable {
	private String apiUri;
	private String noncestr;
	private String time;
	private String version;

	public String getApiUri() {
		return apiUri;
	}

	public void setApiUri(String apiUri) {
		this.apiUri = apiUri;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
