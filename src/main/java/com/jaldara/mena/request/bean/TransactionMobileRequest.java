/*
 * Wraps a mobile transaction: a currency code, an int option, and two nested requests, one for a
 * balance transfer and one for adding funds. Nothing here ties the option value to which nested
 * request is filled.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class TransactionMobileRequest extends BaseRequestResponse {
	String currencyCode;
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public int getTransOption() {
		return transOption;
	}
	public void setTransOption(int transOption) {
		this.transOption = transOption;
	}
	public TransferBalanceRequest getTransfer() {
		return transfer;
	}
	public void setTransfer(TransferBalanceRequest transfer) {
		this.transfer = transfer;
	}
	public TopUpRequest getAddFunds() {
		return addFunds;
	}
	public void setAddFunds(TopUpRequest addFunds) {
		this.addFunds = addFunds;
	}
	/**
	 * These fields are declared after their accessors, which is legal in Java; they start as 0 and
	 * null.
	 */
	int transOption;
	TransferBalanceRequest transfer;
	TopUpRequest addFunds;
	
}
