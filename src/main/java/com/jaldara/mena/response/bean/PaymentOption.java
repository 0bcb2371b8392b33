/*
 * Read-only gateway option: a numeric id and action, a text identifier and gateway name, and an
 * icon reference. The identifier is text, so compare it with equals.
 */
package com.jaldara.mena.response.bean;

/**
 * identifier is "KNET" or "CYBERSOURCE".
 */
public class PaymentOption {

    private int id;
    /**
     * A bare int, 0 when the reply omits it.
     */
    private int action;
    private String identifier;
    private String gatewayName;
    private String paymentIcon;

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getPaymentIcon() {
        return paymentIcon;
    }
}
