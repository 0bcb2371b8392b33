/*
 * Write-only request body: setters fill the customer's email, first and last name and a
 * whole-number minimum balance limit. It has no getters, so outside code can read these private
 * fields only by reflection.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardMinimumBalanceRequest extends BaseRequestResponse {

    private String emailAddress;
    private String firstName;
    private String lastName;
    /**
     * Defaults to 0 when never set; an int cannot be null, so an unset limit cannot be told apart
     * from a real zero.
     */
    private int minimumBalanceLimit;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMinimumBalanceLimit(int minimumBalanceLimit) {
        this.minimumBalanceLimit = minimumBalanceLimit;
    }
}
