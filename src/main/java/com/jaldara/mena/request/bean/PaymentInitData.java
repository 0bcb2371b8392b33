/*
 * Describes the payment to start: country and currency codes, an int feature id, an int pay-with
 * option and an int amount. It is nested inside PaymentInitializeRequest, and the fields are
 * package-private, so same-package code can reach them without the accessors.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class PaymentInitData extends BaseRequestResponse{
	String countryCode;
	String currencyCode;
	int featureId;
	int payWith;
	/**
	 * This is an int, so only whole numbers fit; a fractional amount cannot be held in this field.
	 */
	int payAmount;
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public int getFeatureId() {
		return featureId;
	}
	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}
	public int getPayWith() {
		return payWith;
	}
	public void setPayWith(int payWith) {
		this.payWith = payWith;
	}
	public int getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
