/*
 * Pairs the customer details with the device info for a registration call. It differs from
 * RegisterUserBean in typing the customer part as CustomerRequest and in using private-package
 * fields with accessors.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class RegistrationRequest extends BaseRequestResponse {
	
	CustomerRequest customerDetails;
	DeviceDetails deviceInfo;
	public CustomerRequest getCustomerDetails() {
		return customerDetails;
	}
	public void setCustomerDetails(CustomerRequest customerDetails) {
		this.customerDetails = customerDetails;
	}
	public DeviceDetails getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(DeviceDetails deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
}
