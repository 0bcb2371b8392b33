/*
 * Request bean extending BaseRequestResponse with a long message id, which is 0 until set.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class MessageDetailRequest extends BaseRequestResponse {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
