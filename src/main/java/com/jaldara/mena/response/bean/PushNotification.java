package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Carries two parts, aps and sbxExtra, and each stays null until its setter runs.
 */
public class PushNotification extends BaseRequestResponse {
	
	private APS aps;
	private SbxExtra sbxExtra;

	/**
	 * @return the aps
	 */
	public APS getAps() {
		return aps;
	}

	/**
	 * @param aps the aps to set
	 */
	public void setAps(APS aps) {
		this.aps = aps;
	}

	/**
	 * @return the sbxExtra
	 */
	public SbxExtra getSbxExtra() {
		return sbxExtra;
	}

	/**
	 * @param sbxExtra the sbxExtra to set
	 */
	public void setSbxExtra(SbxExtra sbxExtra) {
		this.sbxExtra = sbxExtra;
	}
	
	
	

}
