/*
 * Status codes that CommunicationManager.handleOutput turns into typed session and account
 * exceptions; 401 and 423 are standard HTTP codes, while 440, 455 and 456 are outside the standard
 * set.
 */
package com.jaldara.mena.communication;

public class HttpStatusCode{

    public static final int ERROR_ACCOUNT_LOCK_FOR_ALL_DEVICES = 423;
    public static final int HTTP_STATUS_UNAUTHORIZED = 401;
    public static final int ERROR_ACCOUNT_SUSPENDED = 455;

    public static final int ERROR_SESSION_TIMEOUT = 440;
    public static final int ERROR_DEVICE_COUNT_EXCEEDED = 456;
}
