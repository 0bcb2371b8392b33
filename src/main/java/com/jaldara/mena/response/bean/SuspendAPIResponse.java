/*
 * Carries one suspended flag, which stays false until setSuspended runs.
 */
package com.jaldara.mena.response.bean;

public class SuspendAPIResponse {
	
	boolean suspended;

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

}
