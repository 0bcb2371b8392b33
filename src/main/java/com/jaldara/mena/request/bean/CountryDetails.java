package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Country part of the eGift request; no field of it is set anywhere.
 */
public class CountryDetails extends BaseRequestResponse {
}
