/*
 * Holds a single QR id string; unlike most beans here it does not extend the base request class.
 */
package com.jaldara.mena.request.bean;

public class QRRequest {
	String qrId;

	public String getQrId() {
		return qrId;
	}

	public void setQrId(String qrId) {
		this.qrId = qrId;
	}
	
}
