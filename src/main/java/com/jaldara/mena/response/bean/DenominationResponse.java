/*
 * Amount lists of the denomination reply; either list is null when absent. The default is a boxed
 * Integer, so an absent default stays null instead of turning into 0.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import java.util.List;

/**
 * Amounts offered: initial for a new card or gift, other for a reload or top-up.
 */
public class DenominationResponse extends BaseRequestResponse {

    private List<Integer> initial;
    private List<Integer> other;
    private Integer defaultDenomination;

    public List<Integer> getInitial() {
        return initial;
    }

    public List<Integer> getOther() {
        return other;
    }

    public Integer getDefaultDenomination() {
        return defaultDenomination;
    }
}
