/*
 * Write-only body naming a card by number, country code, expiry date and product identifier. All
 * four are free text with no format checks here, and any field left unset stays null.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardRequest extends BaseRequestResponse {

    private String cardNumber;
    private String countryCode;
    private String expiryDate;
    private String productIdentifier;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
