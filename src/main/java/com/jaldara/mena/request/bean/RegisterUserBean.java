/*
 * Groups device details and customer details as public fields with no accessors, and is
 * Serializable with a fixed version id.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

import java.io.Serializable;

public class RegisterUserBean extends BaseRequestResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public DeviceDetails deviceInfo;
	public CustomerDetails customerDetails;
}
