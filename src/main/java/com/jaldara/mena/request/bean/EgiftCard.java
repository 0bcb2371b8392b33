/*
 * Builds an e-gift card record from an EGiftClientRequest plus a transaction code, or an empty one
 * through the no-argument constructor. All five fields are exposed through getters and setters.
 * The field names are capitalised, unlike those of the request they are copied from.
 */
package com.jaldara.mena.request.bean;

public class EgiftCard
{

    private String CardDesignId;

    private float Amount;

    private String TransactionCode;

    private String FromEmail;

    private String ToEmail;

    /**
     * Leaves every String field null and Amount at 0.0.
     */
    public EgiftCard()
    {
        super();
    }

    /**
     * Copies the design id, amount and both emails, and keeps the transaction code. A null request
     * throws NullPointerException.
     */
    public EgiftCard(EGiftClientRequest eGiftCardRequest, String transactionCode)
    {
        super();

        this.CardDesignId = eGiftCardRequest.getCardDesignId();

        // The float is copied by value, so later changes to the request's amount do not reach this
        // card.
        this.Amount = eGiftCardRequest.getAmount();

        this.FromEmail = eGiftCardRequest.getFromEmail();

        this.ToEmail = eGiftCardRequest.getToEmail();

        // The transaction code comes from the caller, not from the request.
        this.TransactionCode = transactionCode;

    }

    public String getCardDesignId()
    {

        return CardDesignId;
    }

    public void setCardDesignId(String cardDesignId)
    {
        CardDesignId = cardDesignId;
    }

    public float getAmount()
    {
        return Amount;
    }

    public void setAmount(float amount)
    {
        Amount = amount;
    }

    public String getTransactionCode()
    {
        return TransactionCode;
    }

    public void setTransactionCode(String transactionCode)
    {
        TransactionCode = transactionCode;
    }

    public String getFromEmail()
    {
        return FromEmail;
    }

    public void setFromEmail(String fromEmail)
    {
        FromEmail = fromEmail;
    }

    public String getToEmail()
    {
        return ToEmail;
    }

    public void setToEmail(String toEmail)
    {
        ToEmail = toEmail;
    }

}
