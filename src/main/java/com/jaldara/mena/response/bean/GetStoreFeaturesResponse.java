/*
 * Reply holding an array of features; it is read-only and null when the reply omits it.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.common.bean.Feature;

public class GetStoreFeaturesResponse extends BaseRequestResponse {

    private Feature[] features;

    public Feature[] getFeatures() {
        return features;
    }
}
