/*
 * Sign-up payload filled field by field through setters. Only the email can be read back, through
 * its getter or the public field, so a caller can replace it in place and reuse the same object.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * The sign-up customer payload. emailAddress is public because sign-up swaps it for its encrypted form in place.
 */
public class CustomerDetails extends BaseRequestResponse {

    private String firstName;
    private String lastName;
    private String mobilePhoneNumber;
    /**
     * Reachable both directly and through the getter and setter; every path hits the same field,
     * so a direct write and setEmailAddress overwrite each other.
     */
    public String emailAddress;
    private String password;
    /**
     * The birth date is kept as three separate ints, and any part never set stays 0. Nothing
     * checks that they form a real date, so day 31 with month 2 is kept as given.
     */
    private int birthDayOfMonth;
    private int birthMonth;
    private int birthYear;
    /**
     * Free text, with no list of allowed values enforced here.
     */
    private String gender;
    /**
     * Both opt-ins default to false when never set, so a payload built without them opts out of
     * both.
     */
    private boolean subscriptionForNews;
    private boolean subscriptionForPartnersNewsAndPromotion;
    private String addressLine1;
    private String addressLine2;
    /**
     * Country and language are free text, with no code format checked.
     */
    private String country;
    private String preferredLanguage;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthDayOfMonth(int birthDayOfMonth) {
        this.birthDayOfMonth = birthDayOfMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSubscriptionForNews(boolean subscriptionForNews) {
        this.subscriptionForNews = subscriptionForNews;
    }

    public void setSubscriptionForPartnersNewsAndPromotion(boolean subscriptionForPartnersNewsAndPromotion) {
        this.subscriptionForPartnersNewsAndPromotion = subscriptionForPartnersNewsAndPromotion;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }
}
