/*
 * Write-only body naming a card by number and country code; both text fields stay null unless
 * their setters run.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class DeactivateCardRequest extends BaseRequestResponse {

    private String cardNumber;
    private String countryCode;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
