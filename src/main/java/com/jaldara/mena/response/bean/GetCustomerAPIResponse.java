/*
 * Customer profile with a getter and setter for every field except the nested card details, which
 * can only be read. This lets the object be changed in place after it arrives. The subscriptions
 * stay text, unlike the boolean flags of UpdateRequest.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * The customer profile. The two subscriptions are the text "true" or "false".
 */
public class GetCustomerAPIResponse extends BaseRequestResponse {

    /**
     * A long, and 0 when the reply omits it.
     */
    private long customerId;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String mobilePhoneNumber;
    /**
     * Holds the password exactly as the reply gives it; the getter returns it unchanged.
     */
    private String password;
    private String addressLine1;
    private String addressLine2;
    private String country;
    private String preferredLanguage;
    /**
     * Text, so Boolean.parseBoolean turns anything but a case-insensitive "true", including null,
     * into false.
     */
    private String subscriptionForNews;
    private String subscriptionForPartnersNewsAndPromotion;
    /**
     * No setter: the nested card details can only be read, and they are null when absent.
     */
    private GetCardDetailClient cardDetails;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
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

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    /**
     * Returns the raw text, which may be null, so compare it as "true".equals(value) rather than
     * calling equals on the result.
     */
    public String getSubscriptionForNews() {
        return subscriptionForNews;
    }

    public void setSubscriptionForNews(String subscriptionForNews) {
        this.subscriptionForNews = subscriptionForNews;
    }

    /**
     * Same raw text as the news flag, and null-prone in the same way.
     */
    public String getSubscriptionForPartnersNewsAndPromotion() {
        return subscriptionForPartnersNewsAndPromotion;
    }

    public void setSubscriptionForPartnersNewsAndPromotion(String subscriptionForPartnersNewsAndPromotion) {
        this.subscriptionForPartnersNewsAndPromotion = subscriptionForPartnersNewsAndPromotion;
    }

    public GetCardDetailClient getCardDetails() {
        return cardDetails;
    }
}
