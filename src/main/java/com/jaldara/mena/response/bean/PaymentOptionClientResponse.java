/*
 * Wraps an array of PaymentOption, and ResponseUtil reads JSON into it for GET_PAY_WITH_OPTIONS.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class PaymentOptionClientResponse extends BaseRequestResponse {
	
	private PaymentOption[] paymentOptions;

	/**
	 * @return the paymentOptions
	 */
	public PaymentOption[] getPaymentOption() {
		// Returns the stored array itself, so element changes made by a caller show up here too.
		return paymentOptions;
	}

	/**
	 * @param paymentOptions the paymentOptions to set
	 */
	public void setPaymentOption(PaymentOption[] paymentOptions) {
		this.paymentOptions = paymentOptions;
	}
	

}
