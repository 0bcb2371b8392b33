/*
 * Request bean extending BaseRequestResponse that carries only a card design id, null until set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class GetNewCard extends BaseRequestResponse {
    public String getCardDesignId() {
        return cardDesignId;
    }

    public void setCardDesignId(String cardDesignId) {
        this.cardDesignId = cardDesignId;
    }

    String cardDesignId;
}
