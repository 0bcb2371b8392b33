/*
 * Reports the result of checking a card. It holds the card number, the card's details as a
 * GetCardDetailClient, captcha info, and three flags: captcha, pin and verification success. All
 * three flags start false, and the object fields start null.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CardTypeVerificationResponse extends BaseRequestResponse {

    private String cardNumber;
    /**
     * The captcha and pin flags are independent booleans; nothing here requires or forbids both
     * being true.
     */
    private boolean captcha;
    private GetCardDetailClient cardDetails;
    private boolean pin;
    /**
     * Typed as CaptchaInfo and stays null unless set, even when the captcha flag is true.
     */
    private CaptchaInfo infoObject;
    private boolean verificationSuccessful;



    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }



    public boolean isCaptcha() {
        return captcha;
    }

    public void setCaptcha(boolean captcha) {
        this.captcha = captcha;
    }

    public boolean isPin() {
        return pin;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    public CaptchaInfo getInfoObject() {
        return infoObject;
    }

    public void setInfoObject(CaptchaInfo infoObject) {
        this.infoObject = infoObject;
    }

    public boolean isVerificationSuccessful() {
        return verificationSuccessful;
    }

    public void setVerificationSuccessful(boolean verificationSuccessful) {
        this.verificationSuccessful = verificationSuccessful;
    }

	public GetCardDetailClient getCardDetails() {
		return cardDetails;
	}

	public void setCardDetails(GetCardDetailClient cardDetails) {
		this.cardDetails = cardDetails;
	}

 
}
