package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Returns the list of card design categories as an array of CardCategory.
 */
public class CardDesignCategoryResponse extends BaseRequestResponse{
	private CardCategory[] designCategories;

	public CardCategory[] getDesignCategories() {
		// Returns the stored array itself, so a caller that changes its elements changes this
		// response too.
		return designCategories;
	}

	public void setDesignCategories(CardCategory[] designCategories) {
		this.designCategories = designCategories;
	}
	
}
