/*
 * Holds one boolean outcome of a captcha check, false until set; it does not extend the base
 * request class.
 */
package com.jaldara.mena.response.bean;

public class CaptchaResponse {
    boolean verificationResult;

	public boolean isVerificationResult() {
		return verificationResult;
	}

	public void setVerificationResult(boolean verificationResult) {
		this.verificationResult = verificationResult;
	}
    
}
