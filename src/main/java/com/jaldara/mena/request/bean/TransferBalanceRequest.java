/*
 * Describes a balance transfer: the currency, the current customer's card number, source and
 * destination CardDetails, and the amount. It is the transfer part of TransactionMobileRequest,
 * and its fields are declared after the accessors that use them.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class TransferBalanceRequest extends BaseRequestResponse {
	String currencyCode;
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getCurrentCustomerCardNumber() {
		return currentCustomerCardNumber;
	}
	public void setCurrentCustomerCardNumber(String currentCustomerCardNumber) {
		this.currentCustomerCardNumber = currentCustomerCardNumber;
	}
	public CardDetails getFromCard() {
		return fromCard;
	}
	public void setFromCard(CardDetails fromCard) {
		this.fromCard = fromCard;
	}
	public CardDetails getToCard() {
		return toCard;
	}
	public void setToCard(CardDetails toCard) {
		this.toCard = toCard;
	}
	public float getTransferAmount() {
		return transferAmount;
	}
	public void setTransferAmount(float transferAmount) {
		this.transferAmount = transferAmount;
	}
	String currentCustomerCardNumber;
	CardDetails fromCard;
	CardDetails toCard;
	/**
	 * A float, so a decimal amount such as 0.1 is held as the nearest binary value, not exactly.
	 */
	float transferAmount;
}
