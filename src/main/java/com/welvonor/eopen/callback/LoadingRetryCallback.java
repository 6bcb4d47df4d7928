/*
 * Single-method interface; the implementer supplies retry() and the caller decides when to invoke
 * it.
 */
package com.welvonor.eopen.callback;

public interface LoadingRetryCallback {
	void retry();
}
