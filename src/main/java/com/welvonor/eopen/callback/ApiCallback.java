/*
 * Splits one API call's outcome into success JSON, error JSON, or a network-error string.
 */
package com.welvonor.eopen.callback;

import com.alibaba.fastjson.JSONObject;

public interface ApiCallback {
	
	void onDataSuccess(JSONObject json);
	
	void onDataError(JSONObject json);

	void onNetError(String netException);
}
