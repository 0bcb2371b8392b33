/*
 * E-gift card request extending CountryDetails, with design id, amount, sender and recipient
 * emails, payment id, pay-with code and message. EgiftCard copies the design id, amount and both
 * emails from it. paymentId, payWith and message are not copied.
 */
package com.jaldara.mena.request.bean;

public class EGiftClientRequest extends CountryDetails
{

    private String cardDesignId;

    /**
     * Primitive float, so an unset amount reads as 0.0 rather than null.
     */
    private float amount;

    private String fromEmail;

    private String toEmail;

    private String paymentId;

    private int payWith;

    private String message;

    public String getPaymentId()
    {
        return paymentId;
    }

    public void setPaymentId(String paymentId)
    {
        this.paymentId = paymentId;
    }

    public String getCardDesignId()
    {
        return cardDesignId;
    }

    public void setCardDesignId(String cardDesignId)
    {
        this.cardDesignId = cardDesignId;
    }

    public float getAmount()
    {
        return amount;
    }

    public void setAmount(float amount)
    {
        this.amount = amount;
    }

    public String getFromEmail()
    {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail)
    {
        this.fromEmail = fromEmail;
    }

    public String getToEmail()
    {
        return toEmail;
    }

    public void setToEmail(String toEmail)
    {
        this.toEmail = toEmail;
    }

    public int getPayWith()
    {
        return payWith;
    }

    public void setPayWith(int payWith)
    {
        this.payWith = payWith;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
