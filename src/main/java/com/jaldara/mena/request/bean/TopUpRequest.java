package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Funds part of the top-up request (operation 42, which is never sent).
 */
public class TopUpRequest extends BaseRequestResponse {
}
