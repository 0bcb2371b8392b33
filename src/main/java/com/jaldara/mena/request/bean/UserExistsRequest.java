/*
 * Carries one email address for a check of whether a user exists; ExistsAPIResponse holds the
 * matching answer.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class UserExistsRequest extends BaseRequestResponse {
	String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	
}
