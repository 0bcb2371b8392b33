/*
 * Profile update body that mirrors the sign-up fields without password or birth date. The phone
 * number and both subscriptions can also be read back; every other field can only be set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class UpdateRequest extends BaseRequestResponse {

    private String addressLine1;
    private String addressLine2;
    private String country;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String mobilePhoneNumber;
    private String preferredLanguage;
    /**
     * Primitive booleans, so unlike the "true"/"false" text of GetCustomerAPIResponse they can
     * never be null and default to false. Copying from that profile needs a conversion, for
     * example "true" to true.
     */
    private boolean subscriptionForNews;
    private boolean subscriptionForPartnersNewsAndPromotion;

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the stored text unchanged, or null if it was never set.
     */
    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    /**
     * Named get rather than is, and returns the stored flag as is; false also when it was never
     * set.
     */
    public boolean getSubscriptionForNews() {
        return subscriptionForNews;
    }

    public void setSubscriptionForNews(boolean subscriptionForNews) {
        this.subscriptionForNews = subscriptionForNews;
    }

    public boolean getSubscriptionForPartnersNewsAndPromotion() {
        return subscriptionForPartnersNewsAndPromotion;
    }

    public void setSubscriptionForPartnersNewsAndPromotion(boolean subscriptionForPartnersNewsAndPromotion) {
        this.subscriptionForPartnersNewsAndPromotion = subscriptionForPartnersNewsAndPromotion;
    }
}
