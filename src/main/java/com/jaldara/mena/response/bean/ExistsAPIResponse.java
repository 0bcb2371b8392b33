/*
 * Answers whether an email address already exists, as one boolean that is false until set.
 */
package com.jaldara.mena.response.bean;

public class ExistsAPIResponse {
	boolean emailIdExists;

	public boolean isEmailIdExists() {
		return emailIdExists;
	}

	public void setEmailIdExists(boolean emailIdExists) {
		this.emailIdExists = emailIdExists;
	}
	
	
}
