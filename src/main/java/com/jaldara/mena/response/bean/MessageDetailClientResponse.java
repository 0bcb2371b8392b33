/*
 * Read-only extra detail of one message: a coupon serial number and a detail URL, each null when
 * absent.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class MessageDetailClientResponse extends BaseRequestResponse {

    private String couponSerialNumber;
    private String detailURL;

    public String getCouponSerialNumber() {
        return couponSerialNumber;
    }

    public String getDetailURL() {
        return detailURL;
    }
}
