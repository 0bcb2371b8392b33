/*
 * Carries the response that starts a card payment: a reference id and a url, plus profile id,
 * access key and secret key strings. The two-argument constructor fills only the reference id and
 * url, leaving the three key fields null.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CyberSourceInitResponse extends BaseRequestResponse {
    private String referenceID;
    private String url;
    /**
     * The underscore in these names is kept in the accessors, such as getProfile_id, so bean-style
     * tools see properties with underscores.
     */
    String profile_id;
    String access_key;
    String secret_key;

    /**
     * Leaves every field null, for code that fills the response through setters.
     */
    public CyberSourceInitResponse() {
    }

    public CyberSourceInitResponse(String referenceID, String url) {
        this.referenceID = referenceID;
        this.url = url;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	public String getAccess_key() {
		return access_key;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	public String getSecret_key() {
		return secret_key;
	}

	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}

}
