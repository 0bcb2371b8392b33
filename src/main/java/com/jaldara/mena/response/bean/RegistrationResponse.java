/*
 * Result of SIGN_UP as read by ResponseUtil: a numeric customer id plus a CustomerResources
 * object.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.request.bean.CustomerResources;

public class RegistrationResponse extends BaseRequestResponse {
	
	
	/**
	 * Package-private, so other classes in this package can reach it directly; it is 0 until set.
	 */
	long customerId;
	
	CustomerResources resource;

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public CustomerResources getResource() {
		return resource;
	}

	public void setResource(CustomerResources resource) {
		this.resource = resource;
	}
	

}
