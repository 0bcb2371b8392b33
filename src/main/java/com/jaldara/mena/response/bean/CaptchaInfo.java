/*
 * Carries the captcha both ways: the image comes from the server, and the user's answer goes into
 * the same object through setCaptchaInput.
 */
package com.jaldara.mena.response.bean;

/**
 * captchaImage is a Base64 PNG; captchaInput is what the user typed.
 */
public class CaptchaInfo {

    private String captchaImage;
    private String captchaInput;

    public String getCaptchaImage() {
        return captchaImage;
    }

    public void setCaptchaImage(String captchaImage) {
        this.captchaImage = captchaImage;
    }

    public String getCaptchaInput() {
        return captchaInput;
    }

    public void setCaptchaInput(String captchaInput) {
        this.captchaInput = captchaInput;
    }
}
