/*
 * Search parameters for nearby stores: a center point, a radius, paging by offset and limit, and
 * an optional feature filter. Only the coordinates can be read back; the other fields can only be
 * set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Body of the nearby-stores request; every field is text.
 */
public class GetNearestStoreRequest extends BaseRequestResponse {

    /**
     * Numbers are kept as text, so the caller does the formatting; a latitude of 25.2 is stored as
     * "25.2", with whatever precision the caller wrote.
     */
    private String latitude;
    private String longitude;
    private String radius;
    private String offset;
    private String limit;
    /**
     * Holds feature codes such as the "DT" of Feature; how several codes are joined is left to the
     * caller.
     */
    private String featureCodes;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setFeatureCodes(String featureCodes) {
        this.featureCodes = featureCodes;
    }
}
