/*
 * Carries the parameters for a message-list request: a card number and the id of the last message
 * already received. Both sit on top of the shared base request fields and are read and written
 * through plain accessors.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class MessageListRequest extends BaseRequestResponse {
	/**
	 * Holds 0 until it is set, because it is a primitive int.
	 */
	private int lastReceivedMsgId;
	private String cardNumber;
	public int getLastReceivedMsgId() {
		return lastReceivedMsgId;
	}
	public void setLastReceivedMsgId(int lastReceivedMsgId) {
		this.lastReceivedMsgId = lastReceivedMsgId;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
}
