package com.welvonor.eopen.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Numbers a screen's list requests. A reply reaches its callback only while no newer request has
 * started since it was sent, so a late reply to a replaced request is dropped.
 */
public class LatestRequest {

	private int seq = 0;

	/** A newer request starts: replies to the requests sent before it are dropped from now on. */
	public void next() {
		seq++;
	}

	/** Passes the reply of a request sent now on to target, unless next() is called before it comes. */
	public ApiCallback only(final ApiCallback target) {
		final int sent = seq;
		return new ApiCallback() {

			@Override
			public void onDataSuccess(JSONObject json) {
				if (sent == seq) target.onDataSuccess(json);
			}

			@Override
			public void onDataError(JSONObject json) {
				if (sent == seq) target.onDataError(json);
			}

			@Override
			public void onNetError(String netException) {
				if (sent == seq) target.onNetError(netException);
			}
		};
	}
}
