/*
 * Request bean extending BaseRequestResponse that carries only a country code, which is
 * package-private and null until set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class GetCustomerAPIRequest extends BaseRequestResponse {
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    String countryCode ;
}
