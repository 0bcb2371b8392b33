/*
 * Read-only reference, payment and track ids, all text and each null when absent from the reply.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class FaliurReceiptDataResponse extends BaseRequestResponse {

    private String referenceId;
    private String paymentId;
    private String trackId;

    public String getReferenceId() {
        return referenceId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getTrackId() {
        return trackId;
    }
}
