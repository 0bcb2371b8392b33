/*
 * Body carrying only a country code, the one value the payment-options lookup takes.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class PaymentOptionsRequest extends BaseRequestResponse {

    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
