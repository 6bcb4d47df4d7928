package com.welvonor.eopen.alipay;

/**
 * The answer of a payment, as the order screens' payment handlers show it. No payment service is
 * called in this build (billing can't be had here), so nothing hands one over and every order stays
 * unpaid; the answer text is kept as given.
 */
public class PayResult {
	private String result;

	public PayResult(String rawResult) {
		this.result = rawResult;
	}

	public String getResult() {
		return result;
	}
}
