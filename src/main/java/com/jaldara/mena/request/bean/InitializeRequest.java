/*
 * Request bean extending BaseRequestResponse that carries a hardware device id. The id is given
 * through the one-argument constructor or the setter; the no-argument constructor leaves it null.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class InitializeRequest extends BaseRequestResponse {

    public InitializeRequest(){ }

    public InitializeRequest(String hardwareDeviceId){
        this.hardwareDeviceId = hardwareDeviceId;
    }

    private String hardwareDeviceId;

    public String getHardwareDeviceId() {
        return hardwareDeviceId;
    }

    public void setHardwareDeviceId(String hardwareDeviceId) {
        this.hardwareDeviceId = hardwareDeviceId;
    }

}
