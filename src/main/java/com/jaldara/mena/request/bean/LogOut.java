/*
 * Adds no fields or methods; everything it carries comes from BaseRequestResponse.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class LogOut extends BaseRequestResponse
{
}
