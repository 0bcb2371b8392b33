package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardDesignCategoryResponse extends BaseRequestResponse{
	private CardCategory[] designCategories;

	/**
	 * The accessor pair names this property paymentOption, while the field is designCategories.
	 */
	public CardCategory[] getPaymentOption() {
		return designCategories;
	}

	public void setPaymentOption(CardCategory[] designCategories) {
		this.designCategories = designCategories;
	}
	
}
