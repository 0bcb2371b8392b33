/*
 * Pairs a category id with the Card designs that belong to it; the cards array is null until set.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardDesignsResponse extends BaseRequestResponse{
	private int categoryId;
	private Card[] cards;
	public Card[] getCards() {
		return cards;
	}
	public void setCards(Card[] cards) {
		this.cards = cards;
	}
	public int getCategoryId() {
		return this.categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId=categoryId;
	}

}
