/*
 * Single-field body holding the address whose verification email is to be sent again.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class ResendEmailVerificationRequest extends BaseRequestResponse {

    private String emailAddress;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
