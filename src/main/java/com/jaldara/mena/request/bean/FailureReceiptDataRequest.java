/*
 * Request bean extending BaseRequestResponse that carries only a payment id, null until set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class FailureReceiptDataRequest extends BaseRequestResponse {
    String paymentId;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
