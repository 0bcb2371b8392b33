/*
 * Email and password for sign-in, kept exactly as given, with no getters to read them back.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class LoginRequest extends BaseRequestResponse {

    private String emailAddress;
    private String password;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
