/*
 * eGift body: a card design id, the sender's and recipient's email addresses and a free-text
 * message. All are set through setters and none is read back here; unset fields stay null.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class SendEGift extends BaseRequestResponse {

    private String cardDesignId;
    private String fromEmail;
    private String toEmail;
    private String message;

    public void setCardDesignId(String cardDesignId) {
        this.cardDesignId = cardDesignId;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
