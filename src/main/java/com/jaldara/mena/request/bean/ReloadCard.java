/*
 * Names one card number for a reload; it is nested as the reloadCard part of
 * PaymentInitializeRequest.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class ReloadCard extends BaseRequestResponse{
	String cardNumber;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
}
