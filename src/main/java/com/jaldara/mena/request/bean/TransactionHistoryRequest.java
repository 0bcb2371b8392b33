/*
 * Asks for a card's transaction history. It holds the card number and a flag for asking only for
 * recent transactions.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class TransactionHistoryRequest extends BaseRequestResponse{
	private String cardNumber;

    /**
     * A primitive boolean, so it reads false unless the setter is called with true.
     */
    private boolean recentTransaction;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public boolean isRecentTransaction() {
		return recentTransaction;
	}

	public void setRecentTransaction(boolean recentTransaction) {
		this.recentTransaction = recentTransaction;
	}
}
