/*
 * Serializable request bean for adding an existing card, extending BaseRequestResponse. It holds
 * the card number, country code, captcha and PIN flags, captcha details and PIN number, each with
 * a plain getter and setter.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.response.bean.CaptchaInfo;

import java.io.Serializable;

public class AddExistingCardRequest extends BaseRequestResponse implements Serializable
{
	String cardNumber;

	boolean isCaptcha;

	boolean isPin;

	CaptchaInfo infoObject;

	String pinNumber;
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	String countryCode;

    public String getCardNumber()
    {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    /**
     * Read with getIsCaptcha but written with setCaptcha; the isPin flag follows the same split
     * naming, getIsPin and setPin.
     */
    public boolean getIsCaptcha()
    {
        return isCaptcha;
    }

    public void setCaptcha(boolean isCaptcha)
    {
        this.isCaptcha = isCaptcha;
    }

    public boolean getIsPin()
    {
        return isPin;
    }

    public void setPin(boolean isPin)
    {
        this.isPin = isPin;
    }

    public CaptchaInfo getInfoObject()
    {
        return infoObject;
    }

    public void setInfoObject(CaptchaInfo infoObject)
    {
        this.infoObject = infoObject;
    }

    public String getPinNumber()
    {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber)
    {
        this.pinNumber = pinNumber;
    }
}
