/*
 * Plain mutable holder whose fields start null. It keeps whatever the setters last stored and
 * checks neither the number's nor the PIN's format.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * A card named in a transfer: its number and, for a card not yet added, its PIN.
 */
public class CardDetails extends BaseRequestResponse {

    private String cardNumber;
    private String pin;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
