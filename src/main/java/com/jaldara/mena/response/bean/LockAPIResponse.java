/*
 * Carries one lock flag, which stays false until setLocked runs.
 */
package com.jaldara.mena.response.bean;

public class LockAPIResponse {
	boolean locked;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}
