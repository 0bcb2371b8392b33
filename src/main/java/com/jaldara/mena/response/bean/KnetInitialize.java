/*
 * Read-only payment id and URL of a payment start reply; both are null when absent.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class KnetInitialize extends BaseRequestResponse {

    private String paymentId;
    private String url;

    public String getPaymentId() {
        return paymentId;
    }

    public String getUrl() {
        return url;
    }
}
