/*
 * Empty public class with no fields, constructors or methods.
 */
package com.jaldara.mena.common.bean;

public class BaseRequestResponse {

}
