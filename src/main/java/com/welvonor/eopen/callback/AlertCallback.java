/*
 * Two-outcome callback: cancel with no data, or confirm carrying a String.
 */
package com.welvonor.eopen.callback;

public interface AlertCallback {
	void onCancel();
	void onConfirm(String content);
}
