/*
 * Two-outcome callback that delivers a fastjson JSONObject for success or for error.
 */
package com.welvonor.eopen.callback;

import com.alibaba.fastjson.JSONObject;

public interface UploadCallback {
	
	void onSuccessData(JSONObject json);
	
	void onEorrData(JSONObject json);
}
