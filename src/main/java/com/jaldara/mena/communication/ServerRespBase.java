/*
 * Package-private holder for a reply's response, error message, code and title.
 */
package com.jaldara.mena.communication;

public class ServerRespBase {
    Object response;
    String  errorMessage;
    int     errorCode;
    String  errorTitle;
}
