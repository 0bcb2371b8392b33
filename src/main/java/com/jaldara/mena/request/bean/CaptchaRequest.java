/*
 * Carries a captcha id and the text entered for it, set through either constructor or the setters.
 */
package com.jaldara.mena.request.bean;

public class CaptchaRequest {

    /**
     * Leaves both fields null.
     */
    public CaptchaRequest() {
    }

    String captchaId;
    String inputText;

    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

	public CaptchaRequest(String captchaId, String inputText) {
		this.captchaId = captchaId;
		this.inputText = inputText;
	}

	
    
}
