/*
 * Device description attached to registration requests, holding app version, device model, OS
 * version, language code, platform id, push token and hardware id. It also holds a nested
 * CustomerDetails and a status. InstanceIDListenerService fills every field except customerDevice
 * and status.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class DeviceDetails extends BaseRequestResponse {

    public CustomerDetails getCustomerDevice() {
        return customerDevice;
    }

    public void setCustomerDevice(CustomerDetails customerDevice) {
        this.customerDevice = customerDevice;
    }

    public String getDeviceToken() {

        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getHardwareDeviceId() {
        return hardwareDeviceId;
    }

    public void setHardwareDeviceId(String hardwareDeviceId) {
        this.hardwareDeviceId = hardwareDeviceId;
    }

    public String getOsVersion() {

        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppPlatformId() {
        return appPlatformId;
    }

    public void setAppPlatformId(int appPlatformId) {
        this.appPlatformId = appPlatformId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * The fields have package-private access, so classes in this package can read and write them
     * without the accessors.
     */
    String languageCode;
    CustomerDetails customerDevice;
    String deviceToken;
    String hardwareDeviceId;
    String osVersion;
    String deviceModel;
    String appVersion;
    /**
     * An int filled from DeviceInfo.getAppPlatformId().
     */
    int appPlatformId;
    /**
     * Not set by buildDeviceDetails, so it stays 0 there unless a caller sets it. Like
     * appPlatformId, it is a primitive and defaults to 0, not null.
     */
    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
