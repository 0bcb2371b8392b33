/*
 * Both ids are text rather than numbers, so matching one against a long customer id needs a
 * conversion.
 */
package com.jaldara.mena.response.bean;

/**
 * The sbxExtra JSON of a push message: whom it is for and which feature it opens.
 */
public class SbxExtra {

    private String customerId;
    private String featureId;

    public String getCustomerId() {
        return customerId;
    }

    public String getFeatureId() {
        return featureId;
    }
}
