/*
 * Read-only. The timestamp is a long in milliseconds, so it can be compared directly with
 * System.currentTimeMillis().
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

/**
 * Reply of the initialize handshake: the session key and the server clock in ms.
 */
public class InitializeResponse extends BaseRequestResponse {

    private String randomKey;
    private long currentServerTimestamp;

    public String getRandomKey() {
        return randomKey;
    }

    public long getCurrentServerTimestamp() {
        return currentServerTimestamp;
    }
}
