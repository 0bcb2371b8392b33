/*
 * Holds the card design id and an amount for creating a digital card.
 */
package com.jaldara.mena.request.bean;

public class CreateDigitalCardRequest
{
	private String cardDesignId;

    public String getCardDesignId()
    {
        return cardDesignId;
    }

    public void setCardDesignId(String cardDesignId)
    {
        this.cardDesignId = cardDesignId;
    }

    public Float getAmount()
    {
        return amount;
    }

    public void setAmount(Float amount)
    {
        this.amount = amount;
    }

    /**
     * A boxed Float, so the amount is null when never set, unlike the primitive float in
     * EGiftClientRequest.
     */
    private Float amount;
}
