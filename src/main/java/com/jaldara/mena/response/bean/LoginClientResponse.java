/*
 * Sign-in reply carrying the customer's id, account status, email and names, card details and
 * country details. Every field except the country details has a setter, so the object can be
 * adjusted after it arrives.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class LoginClientResponse extends BaseRequestResponse {

    /**
     * A long, and 0 when the reply omits it.
     */
    private long customerId;
    /**
     * Free text, so compare it with equals and allow for null.
     */
    private String customerAccountStatus;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String middleName;
    private GetCardDetailClient cardDetails;
    /**
     * Has no setter, so it keeps exactly what the reply gave, or null when the reply omits it.
     */
    private Country countryDetails;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerAccountStatus() {
        return customerAccountStatus;
    }

    public void setCustomerAccountStatus(String customerAccountStatus) {
        this.customerAccountStatus = customerAccountStatus;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public GetCardDetailClient getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(GetCardDetailClient cardDetails) {
        this.cardDetails = cardDetails;
    }

    public Country getCountryDetails() {
        return countryDetails;
    }
}
