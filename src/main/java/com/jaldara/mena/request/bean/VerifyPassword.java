/*
 * Body carrying only a password, set through its setter and never read back here.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class VerifyPassword extends BaseRequestResponse {

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
