/*
 * Write-only body of currency and country codes, a card design id, a payment method code and
 * payment id, an amount, and a card's number, expiry and PIN. Every field is set through its own
 * setter and none is read back here.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class NewCardClientRequest extends BaseRequestResponse {

    private String currencyCode;
    private String countryCode;
    private String cardDesignId;
    /**
     * A bare int code; when never set it stays 0.
     */
    private int payWith;
    private String paymentId;
    /**
     * The amount is text, so its format, including any decimal places, comes entirely from the
     * caller.
     */
    private String amount;
    private String cardNumber;
    private String expiryDate;
    private String pin;

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCardDesignId(String cardDesignId) {
        this.cardDesignId = cardDesignId;
    }

    public void setPayWith(int payWith) {
        this.payWith = payWith;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
