/*
 * Holds a card number as a long, so any leading zeros are not kept.
 */
package com.jaldara.mena.request.bean;

public class CardClientRequest
{

	long CardNumber;

	public long getCardNumber()
	{
		return CardNumber;
	}

	public void setCardNumber(long cardNumber)
	{
		CardNumber = cardNumber;
	}
}
