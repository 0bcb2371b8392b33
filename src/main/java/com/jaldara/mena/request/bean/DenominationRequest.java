/*
 * Two values with getters and setters, so a caller can read them back into the request path. The
 * category is a bare int, so an unset one stays 0, which matches none of the listed categories.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Only goes into the URL: /settings/denomination/{countryCode}/{categoryId} (1 reload, 2 gift, 3 top-up).
 */
public class DenominationRequest extends BaseRequestResponse {

    private String countryCode;
    private int categoryId;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
