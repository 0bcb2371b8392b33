/*
 * Bundles everything for a payment initialization into one request: an address, the shared
 * PaymentInitData, and three nested parts for reloading a card, getting a new card and sending an
 * e-gift. Each nested part is null until its setter is called. No code here checks which of the
 * three is filled in.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class PaymentInitializeRequest extends BaseRequestResponse{
	String address;
	PaymentInitData paymentInitData;
	ReloadCard reloadCard;
	GetNewCard getNewCard;
	SendEGift sendEGift;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public PaymentInitData getPaymentInitData() {
		return paymentInitData;
	}
	public void setPaymentInitData(PaymentInitData paymentInitData) {
		this.paymentInitData = paymentInitData;
	}
	public ReloadCard getReloadCard() {
		return reloadCard;
	}
	public void setReloadCard(ReloadCard reloadCard) {
		this.reloadCard = reloadCard;
	}
	/**
	 * The getter is named getGetNewCard because the field is getNewCard, so bean-style tools see a
	 * property called getNewCard.
	 */
	public GetNewCard getGetNewCard() {
		return getNewCard;
	}
	public void setGetNewCard(GetNewCard getNewCard) {
		this.getNewCard = getNewCard;
	}
	public SendEGift getSendEGift() {
		return sendEGift;
	}
	public void setSendEGift(SendEGift sendEGift) {
		this.sendEGift = sendEGift;
	}
}
