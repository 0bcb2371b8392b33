package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardDesignsResponse extends BaseRequestResponse{
	private int categoryId;
	private Card[] cards;
	/**
	 * The cards array is exposed as paymentOption. categoryId goes through getcategoryId and
	 * setcategoryId, with a lowercase c.
	 */
	public Card[] getPaymentOption() {
		return cards;
	}
	public void setPaymentOption(Card[] cards) {
		this.cards = cards;
	}
	public int getcategoryId() {
		return this.categoryId;
	}
	public void setcategoryId(int categoryId) {
		this.categoryId=categoryId;
	}

}
