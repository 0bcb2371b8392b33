/*
 * Holds the list of card transactions, and ResponseUtil reads JSON into it for TRASACTION_HISTORY.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryResponse extends BaseRequestResponse{
	/**
	 * Starts as an empty list, so getTransactionList gives a non-null result unless
	 * setTransactionList is passed null.
	 */
	private List<CardTransactionDetailsClient> transactionList = new ArrayList<CardTransactionDetailsClient>();

	public List<CardTransactionDetailsClient> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(List<CardTransactionDetailsClient> transactionList) {
		this.transactionList = transactionList;
	}
}
