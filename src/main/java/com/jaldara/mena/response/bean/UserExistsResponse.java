/*
 * Reports whether an email id already exists, for USER_EXISTS responses read by ResponseUtil.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class UserExistsResponse extends BaseRequestResponse {

	/**
	 * False until set, so a missing value reads as the email id not existing.
	 */
	private boolean emailIdExists;

	public boolean isEmailIdExists() {
		return emailIdExists;
	}

	public void setEmailIdExists(boolean emailIdExists) {
		this.emailIdExists = emailIdExists;
	}

}
